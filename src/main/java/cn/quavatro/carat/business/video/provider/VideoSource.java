package cn.quavatro.carat.business.video.provider;

/**
 * A source of local videos: loadVideos hands each video found to the listener.
 */
public interface VideoSource {

    void setListener(VideoProvider.VideoListener listener);

    void loadVideos();
}
