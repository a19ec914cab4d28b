/*
 * Response model whose data pairs an id with an order held as one string, unlike EntityPaymentWx,
 * where the order is a structured object.
 */
package com.platform.entity;

public class EntityPaymentZfb {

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

        private String id;
        private String order;

        public String getId() {
            return id;
        }

        public String getOrder() {
            return order;
        }
    }
}
