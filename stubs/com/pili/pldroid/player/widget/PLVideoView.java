// Stand-in for PLDroidPlayer's PLVideoView (com.pili.pldroid.player.widget). The real player decodes
// and draws through its native library, which does not run on the JVM. This view keeps the player's
// state and timeline without drawing frames: start() on a readable path (a file that can be read, or
// a video whose duration Android's MediaMetadataRetriever gives) hides the buffering indicator and
// sends MEDIA_INFO_VIDEO_RENDERING_START (the first frame); on any other path it logs an error, as the
// app sets no error listener. When the duration is known, playing through it sends completion, or
// starts again when looping.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;

import java.io.File;
import java.util.HashMap;

public class PLVideoView extends FrameLayout {
    private static final String TAG = "PLVideoView";

    private String path;
    private AVOptions options;
    private boolean looping;
    private View bufferingIndicator;
    private PLOnCompletionListener completionListener;
    private PLOnInfoListener infoListener;

    private long durationMs = -1;
    private long positionMs;
    private long startedAt;
    private boolean playing;
    private boolean renderingStarted;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            positionMs = 0;
            if (looping) {
                start();
            } else if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        this.path = path;
        positionMs = 0;
        renderingStarted = false;
        durationMs = readDuration(path);
        Log.d(TAG, "setVideoPath " + path + " duration=" + durationMs + " options=" + options);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setBufferingIndicator(View view) {
        this.bufferingIndicator = view;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.infoListener = listener;
    }

    public void start() {
        if (path == null || playing) {
            return;
        }
        if (durationMs < 0 && !new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path).canRead()) {
            Log.e(TAG, "cannot play " + path + ": not readable");
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!renderingStarted) {
            renderingStarted = true;
            if (bufferingIndicator != null) {
                bufferingIndicator.setVisibility(View.GONE);
            }
            if (infoListener != null) {
                infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
        if (durationMs >= 0) {
            postDelayed(completion, Math.max(0, durationMs - positionMs));
        }
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        positionMs += SystemClock.uptimeMillis() - startedAt;
        removeCallbacks(completion);
    }

    public void stopPlayback() {
        playing = false;
        positionMs = 0;
        renderingStarted = false;
        removeCallbacks(completion);
    }

    private static long readDuration(String path) {
        if (path == null) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            Log.d(TAG, "duration of " + path + " unknown: " + e);
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
