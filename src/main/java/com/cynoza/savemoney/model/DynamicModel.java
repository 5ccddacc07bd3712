/*
 * Decoded list of entries: a string status code plus data.result, one ResultBean per entry holding
 * id, name, pic, type, text, comment, assist, creation time and url, all as strings. Most fields
 * have setters so an entry can be changed in place after decoding; id and url can only be read.
 */
package com.cynoza.savemoney.model;

import java.util.List;

/**
 * 信息列表，type：1 视频，2、3 图文，4 文字
 */
public class DynamicModel {
    /**
     * Kept as a string, so compare it as text, not as a number.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            /**
             * No setter, so only decoding fills it.
             */
            private String id;
            private String name;
            private String pic;
            /**
             * Held as text, so match it with equals against "1" to "4" rather than as a number.
             */
            private String type;
            private String text;
            private String comment;
            private String assist;
            /**
             * Raw timestamp text; Utils.calculateTime turns a yyyy-MM-dd HH:mm:ss value into a
             * relative label.
             */
            private String createTime;
            private String url;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getAssist() {
                return assist;
            }

            public void setAssist(String assist) {
                this.assist = assist;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
