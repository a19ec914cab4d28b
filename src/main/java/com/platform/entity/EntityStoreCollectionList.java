/*
 * Holds a parsed reply that lists stores: a string code and message, plus a list of DataBean
 * entries. Nothing in these classes assigns a field, so values arrive only through reflective
 * filling, such as Gson parsing in OkHttpHelper. For that to work, field names must match the
 * reply's keys.
 */
package com.platform.entity;

import java.util.List;

public class EntityStoreCollectionList {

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

        private String id;
        private String collectionId;
        private String logoImg;
        private String storeName;
        private String storeStyle;
        /**
         * apart is the only numeric field, so a missing key leaves it at 0.0, while missing string
         * fields stay null.
         */
        private double apart;
        private String totalScore;
        private String storeConsume;
        private String discount;
        private String orderNum;

        public String getId() {
            return id;
        }

        public String getCollectionId() {
            return collectionId;
        }

        public String getLogoImg() {
            return logoImg;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getStoreStyle() {
            return storeStyle;
        }

        public double getApart() {
            return apart;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getStoreConsume() {
            return storeConsume;
        }

        public String getDiscount() {
            return discount;
        }

        public String getOrderNum() {
            return orderNum;
        }
    }
}
