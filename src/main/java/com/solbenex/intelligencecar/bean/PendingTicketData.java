/*
 * Response shape with a code, a status and a list of orders, each with an order number, order
 * time, countdown, date, time, addresses, price, seat number, pay status and work status.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class PendingTicketData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String countdown;
        public String date;
        public String end_address;
        public String order_sn;
        public String order_time;
        public String pay_status;
        public String price;
        public String seat_num;
        public String start_address;
        public String time;
        public String work_status;
        /**
         * The only int in this entry; every other field is a string.
         */
        public int need_person;

    }
}
