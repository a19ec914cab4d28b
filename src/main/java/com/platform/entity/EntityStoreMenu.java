/*
 * Holds a parsed two-level menu reply: a code and message, then a list of groups. Each group has a
 * type name and its own list of commodities with image, name and description. Everything is
 * read-only and filled reflectively.
 */
package com.platform.entity;

import java.util.List;

public class EntityStoreMenu {

    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String commodityTypeName;
        /**
         * No code here creates this list, so an absent key leaves it null rather than empty; check
         * before iterating.
         */
        private List<StoreCommoditiesBean> storeCommodities;

        public String getCommodityTypeName() {
            return commodityTypeName;
        }

        public List<StoreCommoditiesBean> getStoreCommodities() {
            return storeCommodities;
        }

        public static class StoreCommoditiesBean {

            private String commodityImg;
            private String commodityName;
            private String commodityDesc;

            public String getCommodityImg() {
                return commodityImg;
            }

            public String getCommodityName() {
                return commodityName;
            }

            public String getCommodityDesc() {
                return commodityDesc;
            }
        }
    }
}
