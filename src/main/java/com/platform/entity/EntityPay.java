/*
 * Response model for a payment summary: a code and a message, plus the store name, booking fee and
 * discount. All three are strings that callers must parse before using as numbers.
 */
package com.platform.entity;

public class EntityPay {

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

        private String storeName;
        private String bookedFee;
        private String discount;

        public String getStoreName() {
            return storeName;
        }

        public String getBookedFee() {
            return bookedFee;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
