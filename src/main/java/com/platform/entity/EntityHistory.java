/*
 * Response model that holds a list of activity entries. Each entry has begin and end times, an
 * activity text and an image, and the times are kept as strings exactly as received.
 */
package com.platform.entity;

import java.util.List;

public class EntityHistory {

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

        private String beginTime;
        private String endTime;
        private String newestActivity;
        private String activityImg;

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getNewestActivity() {
            return newestActivity;
        }

        public String getActivityImg() {
            return activityImg;
        }
    }
}
