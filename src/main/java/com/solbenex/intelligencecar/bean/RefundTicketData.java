/*
 * Response shape with a code, a status and one order record covering addresses, car, colour and
 * theme ids, date, week, order number and money.
 */
package com.solbenex.intelligencecar.bean;

public class RefundTicketData {

    public String code;
    public DataBean data;
    public String status;

    public static class DataBean {

        public String add_time;
        public String car_num;
        public String color_id;
        public String date;
        public String end_address;
        /**
         * fee and refund_price are doubles while money is a string, so any arithmetic with money
         * needs a parse first.
         */
        public double fee;
        public String money;
        public String order_sn;
        public double refund_price;
        public String seat_num;
        public String start_address;
        public String theme_id;
        public String week;
    }
}
