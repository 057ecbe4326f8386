/*
 * Work-hours response that MainFragment parses once its code is "0", reading start_work and
 * end_work.
 */
package com.solbenex.intelligencecar.bean;

public class WorkTimeData {

    public String code;
    public DataBean data;
    public String status;

    public static class DataBean {

        public String end_work;
        public String start_work;
    }
}
