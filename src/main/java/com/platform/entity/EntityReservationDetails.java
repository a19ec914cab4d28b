/*
 * Response model for one reservation: use and booking dates, discount, deposit, party size, two
 * store phone numbers, address and store coordinates. Every field is a String, including
 * manyPeople and the coordinates, so numeric use requires parsing, and a missing field reads as
 * null.
 */
package com.platform.entity;

public class EntityReservationDetails {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String useDate;
        private String discount;
        private String storeName;
        private String deposit;
        private String manyPeople;
        private String bookedDate;
        /**
         * The model carries two separate phone values, storeMphone and storePhone, and either may
         * be null independently of the other.
         */
        private String storeMphone;
        private String storePhone;
        private String address;
        /**
         * Longitude comes before latitude here, the reverse of EntityNearMap, so read the values
         * by getter and not by position.
         */
        private String longitude;
        private String latitude;

        public String getUseDate() {
            return useDate;
        }

        public String getDiscount() {
            return discount;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getManyPeople() {
            return manyPeople;
        }

        public String getBookedDate() {
            return bookedDate;
        }

        public String getStoreMphone() {
            return storeMphone;
        }

        public String getStorePhone() {
            return storePhone;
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
