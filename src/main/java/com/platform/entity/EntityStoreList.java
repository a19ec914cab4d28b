/*
 * Holds a store-list result as plain mutable objects: a code and a message beside a DataBean. The
 * DataBean carries the all-areas and all-cuisine text, sort options, store styles with counts,
 * per-area street store counts and one page of store entries. Every getter returns the stored
 * field itself, lists included, so changes made through a returned list show up in the bean.
 * Fields never set stay null, or 0 for the int and double fields.
 */
package com.platform.entity;

import java.util.List;

public class EntityStoreList {

    /**
     * code is a String, so a status check must compare text, not numbers.
     */
    private String code;
    /**
     * getData returns null until setData runs, so readers must check it before walking the nested
     * lists.
     */
    private DataBean data;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Its fields are declared among the accessors. Java does not tie field order to use, so the
     * scattered declarations act like one block.
     */
    public static class DataBean {
        /**
         * allAreas and allCuisine are single strings, not lists like the other DataBean fields.
         */
        private String allAreas;

        public String getAllAreas() {
            return allAreas;
        }

        public void setAllAreas(String allAreas) {
            this.allAreas = allAreas;
        }

        public String getAllCuisine() {
            return allCuisine;
        }

        public void setAllCuisine(String allCuisine) {
            this.allCuisine = allCuisine;
        }

        public List<StreetStoreCountBean> getStreetStoreCount() {
            return streetStoreCount;
        }

        public void setStreetStoreCount(List<StreetStoreCountBean> streetStoreCount) {
            this.streetStoreCount = streetStoreCount;
        }

        //全部菜系
        private String allCuisine;

        private List<StoreStyleMapBean> storeStyleMap;

        public List<SortMapBean> getSortMap() {
            return sortMap;
        }

        public void setSortMap(List<SortMapBean> sortMap) {
            this.sortMap = sortMap;
        }

        private List<SortMapBean> sortMap;
        /**
         * Has the same name as the String field in ArestreetBean, but here it is the list of
         * per-area groups, each holding its streets.
         */
        private List<StreetStoreCountBean> streetStoreCount;
        /**
         * Holds only the entries of one page. No field in this class records a page number or a
         * total count.
         */
        private List<PageDataBean> pageData;

        public List<StoreStyleMapBean> getStoreStyleMap() {
            return storeStyleMap;
        }

        public void setStoreStyleMap(List<StoreStyleMapBean> storeStyleMap) {
            this.storeStyleMap = storeStyleMap;
        }

        public List<PageDataBean> getPageData() {
            return pageData;
        }

        public void setPageData(List<PageDataBean> pageData) {
            this.pageData = pageData;
        }

        /**
         * Pairs an id with the text of one sort option, and both are kept as strings.
         */
        public static class SortMapBean{

            private String sortStr;
            private String id;

            public String getSortStr() {
                return sortStr;
            }

            public void setSortStr(String sortStr) {
                this.sortStr = sortStr;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }

        /**
         * The style id and count are ints, so they read as 0 when absent instead of null.
         */
        public static class StoreStyleMapBean {

            private int styleCount;
            private int storeStyleId;
            private String name;

            public int getStoreStyleId() {
                return storeStyleId;
            }

            public void setStoreStyleId(int storeStyleId) {
                this.storeStyleId = storeStyleId;
            }

            public int getStyleCount() {
                return styleCount;
            }

            public void setStyleCount(int styleCount) {
                this.styleCount = styleCount;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Holds one store in the page. Every value is a String except apart, so scores, order
         * count, discount and coordinates must be parsed by whoever uses them.
         */
        public static class PageDataBean {

            private String activity;
            private String latitude;
            private String orderNum;
            private String discount;
            private String commendSum;
            private String totalScore;
            private String logoImg;
            private String scoreSum;
            private String storeName;
            private String storeStyle;
            /**
             * The store id is a String here, while the style and street ids elsewhere in this
             * class are ints.
             */
            private String id;
            private String storeConsume;
            private String longitude;
            /**
             * The only double in the class. It defaults to 0.0 when unset, which cannot be told
             * apart from a real zero.
             */
            private double apart;

            public String getActivity() {
                return activity;
            }

            public void setActivity(String activity) {
                this.activity = activity;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getOrderNum() {
                return orderNum;
            }

            public void setOrderNum(String orderNum) {
                this.orderNum = orderNum;
            }

            public String getDiscount() {
                return discount;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            public String getCommendSum() {
                return commendSum;
            }

            public void setCommendSum(String commendSum) {
                this.commendSum = commendSum;
            }

            public String getTotalScore() {
                return totalScore;
            }

            public void setTotalScore(String totalScore) {
                this.totalScore = totalScore;
            }

            public String getLogoImg() {
                return logoImg;
            }

            public void setLogoImg(String logoImg) {
                this.logoImg = logoImg;
            }

            public String getScoreSum() {
                return scoreSum;
            }

            public void setScoreSum(String scoreSum) {
                this.scoreSum = scoreSum;
            }

            public String getStoreName() {
                return storeName;
            }

            public void setStoreName(String storeName) {
                this.storeName = storeName;
            }

            public String getStoreStyle() {
                return storeStyle;
            }

            public void setStoreStyle(String storeStyle) {
                this.storeStyle = storeStyle;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getStoreConsume() {
                return storeConsume;
            }

            public void setStoreConsume(String storeConsume) {
                this.storeConsume = storeConsume;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public double getApart() {
                return apart;
            }

            public void setApart(double apart) {
                this.apart = apart;
            }
        }

        /**
         * Groups streets under one area name held in ares, with one entry per street in arestreet.
         */
        public static class StreetStoreCountBean {

            private String ares;
            private List<ArestreetBean> arestreet;

            public String getAres() {
                return ares;
            }

            public void setAres(String ares) {
                this.ares = ares;
            }

            public List<ArestreetBean> getArestreet() {
                return arestreet;
            }

            public void setArestreet(List<ArestreetBean> arestreet) {
                this.arestreet = arestreet;
            }

            /**
             * The street id is an int but its store count is a String, so counting or sorting by
             * store count needs a parse first.
             */
            public static class ArestreetBean {

                private String streetName;
                private String streetStoreCount;
                private int streetId;

                public String getStreetName() {
                    return streetName;
                }

                public void setStreetName(String streetName) {
                    this.streetName = streetName;
                }

                public String getStreetStoreCount() {
                    return streetStoreCount;
                }

                public void setStreetStoreCount(String streetStoreCount) {
                    this.streetStoreCount = streetStoreCount;
                }

                public int getStreetId() {
                    return streetId;
                }

                public void setStreetId(int streetId) {
                    this.streetId = streetId;
                }
            }
        }
    }
}
