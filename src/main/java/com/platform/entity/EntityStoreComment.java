/*
 * Holds a parsed reply of store comments: a string code and message, plus a list of DataBean
 * entries that are read only through getters. Fields are assigned only reflectively, for example
 * by Gson, so their names must match the reply's keys.
 */
package com.platform.entity;

import java.util.List;

public class EntityStoreComment {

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

        /**
         * isAnonymous and commentScore are ints, so an absent key reads as 0 rather than null.
         */
        private int isAnonymous;
        private String nickName;
        private String comment;
        private int commentScore;
        private String commentTime;
        private String userImg;
        private String commentImg;
        private String storeComment;

        public int getIsAnonymous() {
            return isAnonymous;
        }

        public String getNickName() {
            return nickName;
        }

        public String getComment() {
            return comment;
        }

        public int getCommentScore() {
            return commentScore;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public String getUserImg() {
            return userImg;
        }

        public String getCommentImg() {
            return commentImg;
        }

        public String getStoreComment() {
            return storeComment;
        }
    }
}
