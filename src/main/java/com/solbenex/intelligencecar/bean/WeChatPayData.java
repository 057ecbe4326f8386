/*
 * Response shape with a code, a status and one data object holding a msg, a type and an orderStr
 * group. The orderStr fields are named like a WeChat Pay app request: appid, noncestr, partnerid,
 * prepayid and sign as strings, plus an int timestamp.
 */
package com.solbenex.intelligencecar.bean;

public class WeChatPayData {

    public String code;
    public DataBean data;
    public String status;

    public static class DataBean {

        public String msg;
        public OrderStrBean orderStr;
        public String type;

        public static class OrderStrBean {

            public String appid;
            public String noncestr;
            public String partnerid;
            public String prepayid;
            public String sign;
            public int timestamp;
        }
    }
}
