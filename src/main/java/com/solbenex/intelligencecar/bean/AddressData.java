/*
 * Response shape with a code, a status and a list of entries, each giving an address, an id and a
 * name.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class AddressData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String address;
        public String id;
        public String name;
    }
}
