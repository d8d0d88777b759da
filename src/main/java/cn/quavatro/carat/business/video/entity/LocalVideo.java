package cn.quavatro.carat.business.video.entity;

import java.io.Serializable;

/**
 * One video of the device's media store. Duration is in milliseconds; rotation in degrees. cover
 * is the path of its cover image once one is chosen.
 */
public class LocalVideo implements Serializable {

    private String path;
    private String mimeType;
    private long duration;
    private int width;
    private int height;
    private int rotation;
    private String cover;

    public LocalVideo(String path, String mimeType, long duration, int width, int height, int rotation) {
        this.path = path;
        this.mimeType = mimeType;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
