/*
 * Bare status response that has only a code and a message, with no data payload.
 */
package com.platform.entity;

public class EntityCode {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
