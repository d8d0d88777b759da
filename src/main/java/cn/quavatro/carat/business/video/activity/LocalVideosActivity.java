/*
 * Lists the device's local videos in a four-column grid and returns the one picked. onCreate sets
 * up the grid over the shared videos list, then on an io thread starts a VideoProvider whose
 * listener, mMediaCallback, receives videos one at a time through onVideo. Each video moves to the
 * main thread, is filtered by container type, is appended, and the adapter is told about the new
 * last row. The adapter sets the result when a tile is tapped, and onDestroy cancels its pending
 * cover jobs.
 */
package cn.quavatro.carat.business.video.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.video.adapter.LocalVideosAdapter;
import cn.quavatro.carat.business.video.entity.LocalVideo;
import cn.quavatro.carat.business.video.provider.VideoProvider;
import cn.quavatro.carat.business.video.provider.VideoSource;
import cn.quavatro.carat.common.activity.BaseCaratActivity;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.view.DividerGridItemDecoration;

import com.quavatro.ingkee.base.ui.display.DensityUtils;
import com.quavatro.ingkee.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.ingkee.base.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocalVideosActivity extends BaseCaratActivity {

  /**
   * Key of the result Intent extra that holds the chosen LocalVideo, written by LocalVideosAdapter
   * when a tile is tapped.
   */
  public static final String SELECT_RESULT_KEY = "SELECT_RESULT";

  @BindView(R.id.recycler_video) RecyclerView recycler_video;
  private LocalVideosAdapter localVideosAdapter;
  private SafeGridLayoutManager gridLayoutManager;

  /**
   * The adapter is given this same list instance, so appends here are what the grid shows.
   */
  private List<LocalVideo> videos = new ArrayList<LocalVideo>();

  private VideoProvider.VideoListener mMediaCallback = new VideoProvider.VideoListener() {
    @Override public void onVideo(LocalVideo video) {
      // Switching to the main thread first makes the append and the adapter notify run on the UI
      // thread, even though loading is started from an io thread.
      Subscription subscription = Observable.just(video).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<LocalVideo, Boolean>() {
        @Override public Boolean call(LocalVideo video) {
          // Keeps only MIME types ending in mp4, 3gp, mov or flv, e.g. "video/mp4"; a null MIME
          // type throws here and reaches onError, which only prints it.
          return (video.getMimeType().endsWith("mp4") || video.getMimeType().endsWith("3gp") || video.getMimeType().endsWith("mov") ||
              video.getMimeType().endsWith("flv")) ? true : false;
        }
      }).doOnNext(new Action1<LocalVideo>() {
        @Override public void call(LocalVideo video) {
          videos.add(video);
        }
      }).doOnNext(new Action1<LocalVideo>() {
        @Override public void call(LocalVideo localVideo) {
          if (ChannelConfig.DEBUG_MODE) Logger.log("SHF--mMediaCallback---> localVideo--" + localVideo
              .toString());
          localVideosAdapter.setVideos(videos);
          // The new video is the last element, so for the third video found the inserted position
          // is 2.
          localVideosAdapter.notifyItemInserted(videos.size() - 1);
        }
      }).subscribe(new Subscriber<LocalVideo>() {
        @Override public void onCompleted() {

        }

        @Override public void onError(Throwable e) {
          e.printStackTrace();
        }

        @Override public void onNext(LocalVideo localVideo) {
        }
      });

      addSubscription(subscription);
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTranslucentStatus();

    gridLayoutManager = new SafeGridLayoutManager(this, 4);
    // recycler_video is used right after super.onCreate, so it must already be bound by then; the
    // divider is 1dp converted to pixels.
    recycler_video.addItemDecoration(new DividerGridItemDecoration(this, DensityUtils.dp2px(this, 1.0F)));
    recycler_video.setLayoutManager(gridLayoutManager);
    if (videos != null) {
      localVideosAdapter = new LocalVideosAdapter(this, videos);
      recycler_video.setAdapter(localVideosAdapter);
    }

    // The empty-string emission only serves to run the load on Schedulers.io(); its value is
    // ignored.
    addSubscription(Observable.just("").doOnNext(new Action1<String>() {
      @Override public void call(String s) {
        videos.clear();
        VideoSource mediaSource = new VideoProvider(LocalVideosActivity.this);
        mediaSource.setListener(mMediaCallback);
        mediaSource.loadVideos();
      }
    }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {
        e.printStackTrace();
      }

      @Override public void onNext(String s) {

      }
    }));
  }

  @Override public int getLayoutId() {

    return R.layout.activity_local_videos;
  }

  @OnClick(R.id.back) public void backBtnOnClick() {
    finish();
  }

  private void setTranslucentStatus() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (localVideosAdapter != null) localVideosAdapter.release();
  }
}
