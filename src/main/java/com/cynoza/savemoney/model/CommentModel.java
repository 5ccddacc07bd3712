/*
 * Decoded comment list: data.result holds one entry per comment with the author's photo and name,
 * the text and the creation time.
 */
package com.cynoza.savemoney.model;

import java.util.List;

public class CommentModel {
    /**
     * Null when the reply lacks data; check each level before reaching result.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            private String userPhoto;
            private String userName;
            private String comment;
            /**
             * Raw string; Utils.calculateTime turns a yyyy-MM-dd HH:mm:ss value into a relative
             * label.
             */
            private String createTime;

            public String getUserPhoto() {
                return userPhoto;
            }

            public String getUserName() {
                return userName;
            }

            public String getComment() {
                return comment;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
