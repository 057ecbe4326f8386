/*
 * Response shape with a code, a status and a list of entries, each with description, icon, id and
 * title strings.
 */
package com.solbenex.intelligencecar.bean;

import java.util.List;

public class CommonProblemData {

    public String code;
    public String status;
    public List<DataBean> data;

    public static class DataBean {

        public String desc;
        public String icon;
        public String id;
        public String title;
    }
}
