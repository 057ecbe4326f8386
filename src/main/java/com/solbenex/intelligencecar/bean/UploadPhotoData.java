/*
 * Response shape with a code, a status and one data object whose type string sits beside a list of
 * entries, each holding one photo string.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class UploadPhotoData {

    public String code;
    public DataBean data;
    public String status;

    public static class DataBean {

        public String type;
        public List<MsgBean> msg;

        public static class MsgBean {

            public String photo;
        }
    }
}
