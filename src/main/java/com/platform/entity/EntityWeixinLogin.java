/*
 * Wraps a reply with a string code and message and a single data object holding one tcode string.
 * An absent data key leaves getData null.
 */
package com.platform.entity;

public class EntityWeixinLogin {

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

        private String tcode;

        public String getTcode() {
            return tcode;
        }
    }
}
