/*
 * Response shape with a code, a status and a list of billing lines, each with money, name, pay
 * status and pay time as strings.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class BillingDetailData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String money;
        public String name;
        public String pay_status;
        public String pay_time;
    }
}
