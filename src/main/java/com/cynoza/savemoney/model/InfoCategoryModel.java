/*
 * Decoded category list in which data.result pairs a numeric id with a name; an absent id reads 0.
 */
package com.cynoza.savemoney.model;

import java.util.List;

public class InfoCategoryModel {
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
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
