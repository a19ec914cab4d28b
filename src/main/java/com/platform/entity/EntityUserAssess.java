/*
 * Holds a parsed reply of evaluation entries wrapped with a string code and message. Each entry is
 * tied to a store by storeId and carries comment text, image, time and score. Fields are assigned
 * only reflectively, so absent strings read as null.
 */
package com.platform.entity;

import java.util.List;

public class EntityUserAssess {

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

        private String storeId;
        private String storeName;
        private String discount;
        private String commentTime;
        private String comment;
        private String commentImg;
        /**
         * commentScore is the only int field, so a missing score reads as 0 rather than null.
         */
        private int commentScore;
        private String storeComment;

        public String getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getDiscount() {
            return discount;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public String getComment() {
            return comment;
        }

        public String getCommentImg() {
            return commentImg;
        }

        public int getCommentScore() {
            return commentScore;
        }

        public String getStoreComment() {
            return storeComment;
        }
    }
}
