/*
 * Response model whose data is a list of image ids, each wrapped in a one-field item, next to a
 * status code and message.
 */
package com.platform.entity;

import java.util.List;

public class EntityAssessmentImages {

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

        private String imgId;

        public String getImgId() {
            return imgId;
        }
    }
}
