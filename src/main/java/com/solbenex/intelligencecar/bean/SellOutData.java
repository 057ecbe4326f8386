/*
 * Response shape with a code, a status and a list of order records, each with car number, colour
 * and theme ids, date, week, time, order time, addresses, price and seat number, all as strings.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class SellOutData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String car_num;
        public String color_id;
        public String date;
        public String end_address;
        public String order_sn;
        public String order_time;
        public String price;
        public String seat_num;
        public String start_address;
        public String theme_id;
        public String time;
        public String week;
    }
}
