/*
 * Decoded user profile: data.result holds the id, name, phone, photo and the assist, comment,
 * collection and history values, all as strings.
 */
package com.cynoza.savemoney.model;

public class UserModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {
            private String id;
            private String name;
            private String phone;
            /**
             * Can be passed to FFImageLoader.loadImageNoCache with circle true for a round
             * picture.
             */
            private String photo;
            private String assist;
            private String comment;
            private String collection;
            /**
             * All values are strings, so numeric ones must be parsed before arithmetic; a missing
             * key gives null.
             */
            private String history;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }

            public String getPhoto() {
                return photo;
            }

            public String getAssist() {
                return assist;
            }

            public String getComment() {
                return comment;
            }

            public String getCollection() {
                return collection;
            }

            public String getHistory() {
                return history;
            }
        }
    }
}
