/*
 * Response model for a list of orders, with one item per order holding status flags, times,
 * amounts and store details. Each item has the same fields as the order item in EntityOrder plus
 * orderDate and refundMoney, so code that shows both kinds can read the shared fields the same
 * way.
 */
package com.platform.entity;

import java.util.List;

public class EntityConsumedOrder {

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

        private String orderId;
        /**
         * orderStatus and isComment are ints that read as 0 when unset, while refundStatus is a
         * string that reads as null.
         */
        private int orderStatus;
        private int isComment;
        private String refundStatus;
        private String orderTime;
        private String bookedTime;
        /**
         * Field and getter both use the spelling comsumeTime. If the model is filled reflectively,
         * renaming the field would stop it from receiving its value.
         */
        private String comsumeTime;
        private String refundDate;
        private String orderMoney;
        private String storeImg;
        private String storeName;
        private String orderDate;
        private String refundMoney;

        public String getOrderId() {
            return orderId;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public int getIsComment() {
            return isComment;
        }

        public String getRefundStatus() {
            return refundStatus;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getBookedTime() {
            return bookedTime;
        }

        public String getComsumeTime() {
            return comsumeTime;
        }

        public String getRefundDate() {
            return refundDate;
        }

        public String getOrderMoney() {
            return orderMoney;
        }

        public String getStoreImg() {
            return storeImg;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getOrderDate() {
            return orderDate;
        }

        public String getRefundMoney() {
            return refundMoney;
        }
    }
}
