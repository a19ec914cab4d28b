/*
 * Holds just a string code and message, assigned only reflectively since no code here sets them.
 */
package com.platform.entity;

public class EntityUserRegister {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
