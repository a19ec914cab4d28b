/*
 * Response model for stores that carry coordinates. Each item adds latitude and longitude to the
 * nearby-store fields and has no order count or activity. The coordinates are strings and must be
 * parsed to doubles before use as positions; a null or non-numeric value makes that parse fail.
 */
package com.platform.entity;

import java.util.List;

public class EntityNearMap {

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
        private String latitude;
        private String longitude;
        private String discount;
        private String logoImg;
        private String storeName;
        private String totalScore;
        private String storeConsume;
        private String storeStyle;
        /**
         * Distance is the only numeric field in the item and reads as 0.0 when unset.
         */
        private double apart;

        public String getId() {
            return id;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getDiscount() {
            return discount;
        }

        public String getLogoImg() {
            return logoImg;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getStoreConsume() {
            return storeConsume;
        }

        public String getStoreStyle() {
            return storeStyle;
        }

        public double getApart() {
            return apart;
        }
    }
}
