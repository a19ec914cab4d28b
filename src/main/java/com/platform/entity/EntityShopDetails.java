package com.platform.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response model for store details. Its data bundles the store record, a current date from the
 * response, a collection flag, a total score, discounts by day, the newest activity and the
 * comment list, with one nested class per object. Only DiscountBean implements Serializable, so a
 * discount entry can be serialized on its own while the enclosing objects cannot. Making an
 * enclosing type Serializable would require every nested type it references to be Serializable as
 * well.
 */
public class EntityShopDetails {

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

        private StoreBean store;
        /**
         * The current date arrives as a string in the response and is independent of the device
         * clock.
         */
        private String nowDate;
        /**
         * Both flags are ints, so an unset value reads as 0.
         */
        private int isCollection;
        private int totalScore;
        /**
         * One entry per date, each holding the date, its weekday label and that day's discount.
         */
        private List<DiscountBean> discount;
        private StoreNewestActivityBean storeNewestActivity;
        private List<StoreCommentBean> storeComment;

        public StoreBean getStore() {
            return store;
        }

        public String getNowDate() {
            return nowDate;
        }

        public int getIsCollection() {
            return isCollection;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public List<DiscountBean> getDiscount() {
            return discount;
        }

        public StoreNewestActivityBean getStoreNewestActivity() {
            return storeNewestActivity;
        }

        public List<StoreCommentBean> getStoreComment() {
            return storeComment;
        }

        /**
         * Store record with category, contact, address, hours, activity point, notice, price,
         * image id and coordinates. storeConsume is its only numeric field and reads as 0 when
         * unset.
         */
        public static class StoreBean {

            private String categoryId;
            private String storeName;
            private String storePhone;
            private String storeAddress;
            private String storeBusinessHours;
            private String storeActivityPoint;
            private String notice;
            /**
             * subscriptionPrice is a string while storeConsume is an int, so only the price must
             * be parsed before arithmetic.
             */
            private String subscriptionPrice;
            private int storeConsume;
            private String storeImgid;
            /**
             * Coordinates are strings in longitude-then-latitude order and must be parsed before
             * use as positions.
             */
            private String storeLongitude;
            private String storeLatitude;

            public String getCategoryId() {
                return categoryId;
            }

            public String getStoreName() {
                return storeName;
            }

            public String getStorePhone() {
                return storePhone;
            }

            public String getStoreAddress() {
                return storeAddress;
            }

            public String getStoreBusinessHours() {
                return storeBusinessHours;
            }

            public String getStoreActivityPoint() {
                return storeActivityPoint;
            }

            public String getNotice() {
                return notice;
            }

            public String getSubscriptionPrice() {
                return subscriptionPrice;
            }

            public int getStoreConsume() {
                return storeConsume;
            }

            public String getStoreImgid() {
                return storeImgid;
            }

            public String getStoreLongitude() {
                return storeLongitude;
            }

            public String getStoreLatitude() {
                return storeLatitude;
            }
        }

        /**
         * Serializable by itself, so discount entries can be written with Java serialization, for
         * example as serializable extras, without the enclosing objects.
         */
        public static class DiscountBean implements Serializable {

            private String date;
            private String dayWeek;
            private String discount;

            public String getDate() {
                return date;
            }

            public String getDayWeek() {
                return dayWeek;
            }

            public String getDiscount() {
                return discount;
            }
        }

        /**
         * Newest activity: a text and an image, the same pair EntityHistory items hold, without
         * the times.
         */
        public static class StoreNewestActivityBean {

            private String newestActivity;
            private String activityImg;

            public String getNewestActivity() {
                return newestActivity;
            }

            public String getActivityImg() {
                return activityImg;
            }
        }

        /**
         * One comment: the author's image and nickname, an isAnonymous flag, the text, a score, a
         * time and an image. isAnonymous and commentScore are ints that read as 0 when unset.
         */
        public static class StoreCommentBean {

            private String userImg;
            private int isAnonymous;
            private String nickName;
            private String comment;
            private int commentScore;
            private String commentTime;
            private String commentImg;

            public String getUserImg() {
                return userImg;
            }

            public int getIsAnonymous() {
                return isAnonymous;
            }

            public String getNickName() {
                return nickName;
            }

            public String getComment() {
                return comment;
            }

            public int getCommentScore() {
                return commentScore;
            }

            public String getCommentTime() {
                return commentTime;
            }

            public String getCommentImg() {
                return commentImg;
            }
        }
    }
}
