package com.alroria.live.hindi.news.samachar;

/**
 * Plain holder. Neither constructor sets favorite, so it starts false.
 */
public class VideoItem {

    // Title of the video
    public String title;

    // YouTube Video ID
    public String videoId;

    // Whether the video is marked as a favorite
    public boolean favorite;

    public VideoItem() {
    }

    public VideoItem(String title, String videoId) {
        this.title = title;
        this.videoId = videoId;
    }
}
