/*
 * Response model for a user profile: a code and a message, plus one record with user name,
 * nickname, phone and avatar image. All four are strings and stay null until filled.
 */
package com.platform.entity;

public class EntityData {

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

        private String userName;
        private String nickName;
        private String phone;
        private String userImg;

        public String getUserName() {
            return userName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhone() {
            return phone;
        }

        public String getUserImg() {
            return userImg;
        }
    }
}
