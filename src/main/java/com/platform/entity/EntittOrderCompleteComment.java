/*
 * Read-only model of a completed-order response: a code and a message, plus one payment summary
 * with the channel, time, total, deposit, discount, store consumption and the store's name and
 * image. With no setters or constructor, values can only be placed into the private fields by
 * direct field access such as reflection.
 */
package com.platform.entity;

public class EntittOrderCompleteComment {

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

        /**
         * Every amount is held as a string, so callers must parse it before doing arithmetic.
         */
        private String payChannel;
        private String payTime;
        private String totalAmount;
        private String deposit;
        private String discount;
        private String storeConsume;
        private String storeName;
        private String storeImg;

        public String getPayChannel() {
            return payChannel;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getDiscount() {
            return discount;
        }

        public String getStoreConsume() {
            return storeConsume;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getStoreImg() {
            return storeImg;
        }
    }
}
