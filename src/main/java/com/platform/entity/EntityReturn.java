/*
 * Login response model. MyApplication.setSend stores it in the shared entityReturn when its code
 * is "11", and its data holds the tcode.
 */
package com.platform.entity;

public class EntityReturn {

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

    /**
     * Unlike the other response models, this one has setters, so its data and tcode can be set or
     * replaced in code without a server response.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String tcode;

        public String getTcode() {
            return tcode;
        }

        public void setTcode(String tcode) {
            this.tcode = tcode;
        }
    }
}
