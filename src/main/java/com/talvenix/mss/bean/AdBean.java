package com.talvenix.mss.bean;

import java.util.List;

/**
 * The answer of BASEIMAGE_URL: code "00" and the ads to show.
 */
public class AdBean {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String imagePath;
        private String imageTimes;
        private String imageUrl;
        private String imageName;

        public String getImagePath() {
            return imagePath;
        }

        /**
         * Seconds the ad stays on screen.
         */
        public String getImageTimes() {
            return imageTimes;
        }

        /**
         * The page the ad links to, empty when it links nowhere.
         */
        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageName() {
            return imageName;
        }
    }
}
