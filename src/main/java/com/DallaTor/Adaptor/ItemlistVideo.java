/*
 * Holds one video URL string behind a getter and setter.
 */
package com.DallaTor.Adaptor;

public class ItemlistVideo {
    String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
