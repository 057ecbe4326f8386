/*
 * Response shape with a code, a status and one user record holding name, phone and photo strings.
 */
package com.solbenex.intelligencecar.bean;

public class UserInfoData {

    public String code;
    public DataBean data;
    public String status;

    public static class DataBean {

        public String name;
        public String phone;
        public String photo;
    }
}
