/*
 * Response model for one order's refund summary: payment and refund dates, deposit, discount,
 * store consumption and the store's name and image, all held as strings.
 */
package com.platform.entity;

public class EntityOrderRefund {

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

        private String payDate;
        /**
         * Unlike the completed-order model, this one carries a payDate and a refundDate but no
         * channel, total amount or payTime.
         */
        private String deposit;
        private String refundDate;
        private String discount;
        private String storeConsume;
        private String storeName;
        private String storeImg;

        public String getPayDate() {
            return payDate;
        }

        public String getDeposit() {
            return deposit;
        }

        public String getRefundDate() {
            return refundDate;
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
