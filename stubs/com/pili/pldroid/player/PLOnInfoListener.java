// Stand-in for PLDroidPlayer's PLOnInfoListener (com.pili.pldroid.player): hears player events.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    /** The first video frame is shown. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    void onInfo(int what, int extra);
}
