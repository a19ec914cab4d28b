/*
 * Response model for the home screen, with categories, a week of dates and banner images under one
 * data object. Every class in this tree implements Serializable, because Java serialization of the
 * whole object fails if any class it reaches does not. MyApplication keeps an instance and its
 * weekDate list in static fields.
 */
package com.platform.entity;

import java.io.Serializable;
import java.util.List;

public class EntityHome implements Serializable {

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

    public static class DataBean implements Serializable {

        private List<HomeCategoriesBean> homeCategories;
        private List<WeekDateBean> weekDate;
        private List<HomeImgsBean> homeImgs;

        public List<HomeCategoriesBean> getHomeCategories() {
            return homeCategories;
        }

        public List<WeekDateBean> getWeekDate() {
            return weekDate;
        }

        public List<HomeImgsBean> getHomeImgs() {
            return homeImgs;
        }

        /**
         * One home category with its id, title, description and image.
         */
        public static class HomeCategoriesBean implements Serializable {

            private String id;
            private String category;
            private String categoryDesc;
            private String categoryImg;

            public String getId() {
                return id;
            }

            public String getCategory() {
                return category;
            }

            public String getCategoryDesc() {
                return categoryDesc;
            }

            public String getCategoryImg() {
                return categoryImg;
            }
        }

        /**
         * One day of the date strip: the date string and its weekday label, both kept exactly as
         * received.
         */
        public static class WeekDateBean implements Serializable {

            private String date;
            private String week;

            public String getDate() {
                return date;
            }

            public String getWeek() {
                return week;
            }
        }

        public static class HomeImgsBean implements Serializable {

            private String imgUrl;

            public String getImgUrl() {
                return imgUrl;
            }
        }
    }
}
