/*
 * Response model for nearby stores. Each item has the same fields as the item in
 * EntityHomeRecommend, except that totalScore is a String, so the same screen code cannot read the
 * score directly from both.
 */
package com.platform.entity;

import java.util.List;

public class EntityNear {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String logoImg;
        private String storeName;
        private String storeStyle;
        /**
         * Distance is a double and reads as 0.0 when unset.
         */
        private double apart;
        private String discount;
        private String orderNum;
        private String activity;
        /**
         * Kept as a String, so callers must parse it before using it as a number; a null or
         * non-numeric value makes that parse fail.
         */
        private String totalScore;
        private String storeConsume;

        public String getId() {
            return id;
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

        public String getDiscount() {
            return discount;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public String getActivity() {
            return activity;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getStoreConsume() {
            return storeConsume;
        }
    }
}
