/*
 * Response shape with a code, a status and a list of discount entries, each with a discount value,
 * its id, and delete, start and end times.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class DiscountData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String discount;
        public String discount_id;
        /**
         * Per-entry status, separate from the response-level status field above.
         */
        public String status;
        public String del_time;
        public String end_time;
        public String start_time;
    }
}
