/*
 * Response model for search suggestions: a code and a list of items, each holding one name string.
 */
package com.platform.entity;

import java.util.List;

public class EntitySearchin {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
