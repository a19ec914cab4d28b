/*
 * Holds a parsed reply of DataBean entries with store name, address, coordinates and money fields,
 * wrapped with a string code and message. Every field is a String assigned only reflectively, so
 * absent keys read as null.
 */
package com.platform.entity;

import java.util.List;

public class EntityStoreMoney {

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

        private String useDate;
        private String discount;
        private String deposit;
        private String storeName;
        private String address;
        /**
         * Longitude and latitude arrive as text and must be parsed before any numeric use.
         */
        private String longitude;
        private String latitude;

        public String getUseDate() {
            return useDate;
        }

        public String getDiscount() {
            return discount;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getAddress() {
            return address;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }
}
