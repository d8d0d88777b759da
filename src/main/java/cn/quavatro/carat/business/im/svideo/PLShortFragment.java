/*
 * Full-screen player for one short video message. The arguments supply the message id, the video
 * URL and a cover image, and the cover is shown with Glide while the PLVideoView buffers. Calls
 * run onCreate (read arguments), then onCreateView (inflate and load the cover), then
 * onViewCreated (configure the player), with playback then following resume, pause and destroy.
 * The first rendered frame marks the message as played in VideoMessageStates and in the message's
 * stored extra, then posts a refresh event. Completion or a tap on the layout finishes the hosting
 * activity.
 */
package cn.quavatro.carat.business.im.svideo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.carat.CaratApplication;
import cn.quavatro.carat.R;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;

/**
 * Plays a short video message with PLDroidPlayer.
 */
@Instrumented
public class PLShortFragment extends Fragment {
    private static final String TAG = "ShortFragment";

    public static final String MESSAGE_ID_KEY = "message_id";
    public static final String VIDEO_ID_KEY = "video_id";
    public static final String URL_KEY = "url";
    public static final String IMAGE_URL_KEY = "imageUrl";

    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String PLAYER_DIR = EXTERNAL_STORAGE_PATH + "/PLDroidPlayer";

    private PLVideoView videoView;
    private View mainLayout;
    private View rootView;

    private int messageId;
    private String videoId;
    private String url;
    private String imageUrl;
    private ImageView loadingImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so they must already be set;
        // ShortVideosActivity sets them before adding the fragment.
        readArguments();
        super.onCreate(savedInstanceState);
    }

    private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            // Playback completion closes the whole hosting activity; looping is switched off in
            // onViewCreated.
            getActivity().finish();
        }
    };

    private PLOnInfoListener infoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                    //第一次开始播放时，设置已读
                    VideoMessageStates.stateMap.put(messageId, "PLAYER");
                    RongIM.getInstance().setMessageExtra(messageId, "PLAYER", new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            // Whatever the Boolean, a MessageRefreshEvent is posted on the
                            // library's event bus so message views can redraw.
                            refreshMessage(success);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // A failed update is only printed; the in-memory state set above is
                            // kept.
                            System.out.println(errorCode.getMessage());
                        }

                        public void refreshMessage(Boolean success) {
                            RongContext.getInstance().getEventBus().post(new Event.MessageRefreshEvent());
                        }

                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // When the superclass supplies no view, the layout is inflated without attaching it to the
        // container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.short_plvideo_fragment_main, container, false);
        }

        loadingImage = (ImageView) rootView.findViewById(R.id.LoadingImage);
        // Loading through the application context ties the request to the application rather than
        // to this fragment; imageUrl was read in onCreate.
        Glide.with(CaratApplication.getInstance()).load(imageUrl).centerCrop().into(loadingImage);

        return rootView;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // videoView is assigned in onViewCreated, which runs before onResume, so each return to
        // the foreground resumes playback on a configured view.
        videoView.start();
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    private void readArguments() {
        messageId = getArguments().getInt(MESSAGE_ID_KEY);
        videoId = getArguments().getString(VIDEO_ID_KEY);
        url = getArguments().getString(URL_KEY);
        imageUrl = getArguments().getString(IMAGE_URL_KEY);
    }

    @Override
    @SuppressLint("CutPasteId")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (PLVideoView) rootView.findViewById(R.id.VideoView);

        // The cover ImageView doubles as the buffering indicator, shown while the player buffers.
        videoView.setBufferingIndicator(loadingImage);

        AVOptions options = new AVOptions();
        // 10 * 1000 gives a timeout of 10000 ms.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("mediacodec", 2);
        options.setInteger("live-streaming", 0);
        options.setInteger("log-level", 0);

        videoView.setOnCompletionListener(completionListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setAVOptions(options);
        // Options and listeners are applied before the path is set, so they are in place when the
        // source opens.
        videoView.setVideoPath(url);
        videoView.setLooping(false);

        videoView.setDisplayAspectRatio(2);
        mainLayout = rootView.findViewById(R.id.mainLayout);

        // A tap anywhere on the main layout closes the player, the same as completion.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Default handling first, then the visibility change is forwarded to VdsAgent;
        // setUserVisibleHint below does the same.
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
