/*
 * Response shape with a code, a status and one data object that carries a token string.
 */
package com.solbenex.intelligencecar.bean;

public class LoginData {

    public String code;
    public DataBean data;
    public String status;

    public static class DataBean {

        public String token;
    }
}
