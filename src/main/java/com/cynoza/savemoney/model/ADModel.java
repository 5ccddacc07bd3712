/*
 * Holds an ad response decoded from JSON: a status code and a list of ads, each with images,
 * texts, tracking URLs, an optional download, a deep link, a click URL and a video. Fields have
 * only getters, so decoding fills them by field name, and keys that are absent leave them null.
 */
package com.cynoza.savemoney.model;

import java.util.List;

/**
 * 广告接口应答，code 为 0 时有广告
 */
public class ADModel {
    /**
     * An absent key also leaves this at 0.
     */
    private int code;
    /**
     * Null when the JSON has no ads key; check it before iterating.
     */
    private List<AdsBean> ads;

    public int getCode() {
        return code;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    public static class AdsBean {
        private List<String> imgs;
        private List<String> txts;
        /**
         * Each entry pairs an event type with the URLs to call for it.
         */
        private List<TrackersBean> trackers;
        /**
         * Null when the ad JSON has no download object.
         */
        private DownloadBean download;
        private String deeplink;
        private String clickurl;
        private VideoBean video;

        public List<String> getImgs() {
            return imgs;
        }

        public List<String> getTxts() {
            return txts;
        }

        public List<TrackersBean> getTrackers() {
            return trackers;
        }

        public DownloadBean getDownload() {
            return download;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public String getClickurl() {
            return clickurl;
        }

        public VideoBean getVideo() {
            return video;
        }
    }

    /**
     * 上报链接，type 为 show、click、deeplink、downstart、downend、installstart
     */
    public static class TrackersBean {
        private String type;
        /**
         * Several URLs may be listed for one event type.
         */
        private List<String> urls;

        public String getType() {
            return type;
        }

        public List<String> getUrls() {
            return urls;
        }
    }

    public static class DownloadBean {
        private String apppackage;
        private String downloadurl;

        public String getApppackage() {
            return apppackage;
        }

        public String getDownloadurl() {
            return downloadurl;
        }
    }

    public static class VideoBean {
        private String videourl;
        private String coverurl;

        public String getVideourl() {
            return videourl;
        }

        public String getCoverurl() {
            return coverurl;
        }
    }
}
