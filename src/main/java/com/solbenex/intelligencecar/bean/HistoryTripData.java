/*
 * Response shape with a code, a status and a list of trips, each with date, time, start and end
 * address, price and seat number.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class HistoryTripData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String date;
        public String end_address;
        public String price;
        /**
         * Declared as Object rather than String, unlike every other field in this entry.
         */
        public Object retype;
        public String seat_num;
        public String start_address;
        public String time;
    }
}
