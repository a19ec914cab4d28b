/*
 * Holds one message record as a plain mutable bean. Unlike the reply wrappers, it has the default
 * constructor and a setter for each of its eight fields, so it can be filled in code as well as by
 * a JSON parser. id defaults to 0 and the string fields default to null until set.
 */
package com.platform.entity;

public class EntityUMessage {

    private int id;
    private String type;
    private String record;
    private String title;
    private String time;
    private String content;
    private String orderID;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
