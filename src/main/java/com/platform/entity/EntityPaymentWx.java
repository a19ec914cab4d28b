/*
 * Response model for starting an app payment. Its data holds an id and an order object with appid,
 * partnerid, prepayid, noncestr, timestamp and sign. All six order values are strings and are read
 * exactly as the server issued them.
 */
package com.platform.entity;

public class EntityPaymentWx {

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
        private OrderBean order;

        public String getId() {
            return id;
        }

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean {

            private String appid;
            private String partnerid;
            private String prepayid;
            private String noncestr;
            private String timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
