/*
 * Response shape with a code, a status and a list of search results. Unlike the flat responses,
 * start and end addresses here are nested objects holding an address and an id. discount,
 * need_person and ticket are ints and price is a double, while person, status and the times stay
 * strings.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class TicketForSearchData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String date;
        public int discount;
        public EndAddressBean end_address;
        public int need_person;
        public String person;
        public double price;
        public StartAddressBean start_address;
        public String status;
        public int ticket;
        public String time;
        public String work_id;

        /**
         * EndAddressBean and StartAddressBean have the same two fields but are separate types.
         */
        public static class EndAddressBean {

            public String address;
            public String id;
        }

        public static class StartAddressBean {

            public String address;
            public String id;
        }
    }
}
