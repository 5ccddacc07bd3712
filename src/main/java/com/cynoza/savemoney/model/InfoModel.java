/*
 * Decoded detail of a single entry: data.result is one object, not a list, with the creation time,
 * the assist and comment numbers, the two per-user flags, text and URL.
 */
package com.cynoza.savemoney.model;

/**
 * 单条信息，u_collect、u_assist 为当前用户是否收藏、点赞
 */
public class InfoModel {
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
            private String createTime;
            /**
             * Numbers here, unlike the string fields of DynamicModel entries; missing keys read 0.
             */
            private int assist;
            private int comment;
            /**
             * Primitive flags read false when the key is absent.
             */
            private boolean u_collect;
            private boolean u_assist;
            private String text;
            private String url;

            public String getCreateTime() {
                return createTime;
            }

            public int getAssist() {
                return assist;
            }

            public int getComment() {
                return comment;
            }

            public boolean isU_collect() {
                return u_collect;
            }

            public boolean isU_assist() {
                return u_assist;
            }

            public String getText() {
                return text;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
