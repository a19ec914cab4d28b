/*
 * Holds two read-only identifier strings, openid and unionid, filled reflectively with no reply
 * wrapper.
 */
package com.platform.entity;

public class EntityWeixin {

    private String openid;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
