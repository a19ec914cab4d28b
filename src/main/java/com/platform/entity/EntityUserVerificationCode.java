/*
 * Wraps a reply whose data is a single object, not a list, carrying one verificationCode string.
 * getData returns null when the reply has no data key.
 */
package com.platform.entity;

public class EntityUserVerificationCode {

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

        private String verificationCode;

        public String getVerificationCode() {
            return verificationCode;
        }
    }
}
