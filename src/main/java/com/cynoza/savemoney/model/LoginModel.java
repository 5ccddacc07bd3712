/*
 * Decoded login reply: a string code plus data.result carrying the otoken, name and phone that
 * PreUtils keeps locally.
 */
package com.cynoza.savemoney.model;

public class LoginModel {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {
            /**
             * Null if the reply has no otoken key; check it before saving.
             */
            private String otoken;
            private String name;
            private String phone;

            public String getOtoken() {
                return otoken;
            }

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
