/*
 * Adapter for the local-video grid: each tile shows a cover image, a mm:ss duration and a marker
 * when the video is outside the allowed 3 to 30 second range. onBindViewHolder reuses a cover file
 * kept beside the video or, failing that, makes a thumbnail on an io thread, saves it and loads it
 * once saved. These jobs live in one CompositeSubscription that release cancels. Tapping a tile
 * whose duration is in range returns that video to the activity as its result, with the cover path
 * set.
 */
package cn.quavatro.carat.business.video.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.business.video.activity.LocalVideosActivity;
import cn.quavatro.carat.business.video.entity.LocalVideo;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.glide.GlideLoader;
import cn.quavatro.carat.common.util.BitmapUtils;
import cn.quavatro.carat.common.util.VideoUtils;
import cn.quavatro.carat.common.util.WindowUtils;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.network.http.DefaultSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LocalVideosAdapter extends RecyclerView.Adapter {

  private final int minDuration = 3 * 1000;//小于此时长则不能做封面
  private final int maxDuration = 30 * 1000;//大于此时长也不能做封面
  /**
   * Shared with the activity, which keeps appending to it; getItemCount reads its size live.
   */
  private List<LocalVideo> videos;
  private Activity activity;
  /**
   * Holds the pending cover jobs so release can cancel them all when the activity is destroyed.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  public LocalVideosAdapter(Activity activity, List<LocalVideo> videos) {
    this.activity = activity;
    this.videos = videos;
  }

  public void setVideos(List<LocalVideo> videos) {
    this.videos = videos;
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.item_local_video_pre, parent, false);
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    int screenWidth = WindowUtils.getScreenWidth(DebugUtils.getAppContext());
    // Tile height is a quarter of the screen width, e.g. a 1080 px wide screen gives 270 px,
    // matching the four-column grid.
    lp.height = screenWidth / 4;
    view.setLayoutParams(lp);
    LocalVideoHolder holder = new LocalVideoHolder(view);
    holder.thumbnail = (ImageView) view.findViewById(R.id.video_pre_img);
    holder.durationText = (TextView) view.findViewById(R.id.video_duration);
    holder.longDurationView = view.findViewById(R.id.much_duration);
    holder.thumbnail.setOnClickListener(holder);
    return holder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    if (holder instanceof LocalVideoHolder) {
      final int adapterPosition = holder.getAdapterPosition();
      final LocalVideoHolder videoHolder = (LocalVideoHolder) holder;
      final LocalVideo localVideo = videos.get(adapterPosition);
      if (localVideo == null) {
        return;
      }
      // The cover is cached beside the video, e.g. /sdcard/a.mp4 gives /sdcard/a.mp4_.jpg; the
      // click handler stores this same path as the cover.
      final File coverFile = new File(localVideo.getPath() + "_.jpg");
      bindDuration(videoHolder, localVideo);
      // A recycled holder's pending job is cancelled, so it cannot load the previous video's cover.
      if (videoHolder.coverJob != null) subscriptions.remove(videoHolder.coverJob);
      Subscription coverJob = Observable.just(localVideo).observeOn(AndroidSchedulers.mainThread())
          .filter(new Func1<LocalVideo, Boolean>() {
            @Override public Boolean call(LocalVideo localVideo) {
              Boolean isToProduce = true;
              // An existing cover is loaded at once and the chain stops here, so no thumbnail is
              // made again.
              if (coverFile.exists()) {
                GlideLoader.loadImage(videoHolder.thumbnail, "file://" + coverFile.getAbsolutePath());
                isToProduce = false;
              }
              return isToProduce;
            }
          }).observeOn(Schedulers.io()).map(new Func1<LocalVideo, Bitmap>() {
            @Override public Bitmap call(LocalVideo localVideo) {
              // Frame decoding runs on the io scheduler; a 120 by 120 mini thumbnail is requested.
              return VideoUtils.createVideoThumbnail(localVideo.getPath(), 120, 120,
                  MediaStore.Images.Thumbnails.MINI_KIND);
            }
          }).doOnNext(new Action1<Bitmap>() {
            @Override public void call(Bitmap bitmap) {
              if (bitmap != null) {
                BitmapUtils.saveBitmap(coverFile, bitmap);
              }
            }
          }).filter(new Func1<Bitmap, Boolean>() {
            @Override public Boolean call(Bitmap bitmap) {
              // Continues only if saving actually produced the file, so a null bitmap or a failed
              // save leaves the tile without a cover.
              return coverFile.exists() ? true : false;
            }
          }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Bitmap>() {
            @Override public void call(Bitmap bitmap) {
              // Back on the main thread for the view update; the image comes from the saved file
              // rather than from the bitmap in hand.
              GlideLoader.loadImage(videoHolder.thumbnail, "file://" + coverFile.getAbsolutePath());
            }
          }).subscribe(new DefaultSubscriber("LocalVideosAdapter_onBindViewHolder"));

      if (subscriptions != null) subscriptions.add(coverJob);
      // Kept on the holder so the next bind of this recycled holder can cancel it.
      videoHolder.coverJob = coverJob;

    }
  }

  private void bindDuration(LocalVideoHolder holder, LocalVideo localVideo) {
    long durationMillis;
    durationMillis = localVideo.getDuration();
    String time = formatDuration(durationMillis);
    if (ChannelConfig.DEBUG_MODE) Logger.log("SHF--onBindViewHolder---> localVideo.getDuration()--" + durationMillis);
    // Out-of-range videos show the long-duration marker, and onClick ignores taps on them.
    if (!isWithinDurationRange(durationMillis)) {
      holder.longDurationView.setVisibility(View.VISIBLE);
    } else {
      holder.longDurationView.setVisibility(View.GONE);
    }
    holder.durationText.setText(time);
  }

  private boolean isSideways(LocalVideo localVideo) {
    return localVideo.getWidth() == 0 || localVideo.getHeight() == 0 ||
        (localVideo.getWidth() > localVideo.getHeight() && localVideo.getRotation() != 90
            && localVideo.getRotation() != 270)
        || (localVideo.getWidth() < localVideo.getHeight() && (localVideo.getRotation() == 90
        || localVideo.getRotation() == 270));
  }

  private boolean isWithinDurationRange(long durationMillis) {
    // Both ends are excluded: 3000 ms and 30000 ms are out of range, while 15000 ms is in range.
    return durationMillis < maxDuration && durationMillis > minDuration;
  }

  public static String formatDuration(long durationMillis) {
    // Formats the millis as a GMT time of day, so 75000 ms gives "01:15"; mm is minutes within the
    // hour, so 3700000 ms (61 min 40 s) gives "01:40".
    SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    return dateFormat.format(durationMillis);
  }

  @Override public int getItemCount() {
    return videos.size();
  }

  public void release() {
    // Unsubscribing the composite cancels pending jobs, and any job added afterwards is
    // unsubscribed at once, so no covers load after this.
    if (subscriptions != null) subscriptions.unsubscribe();
  }

  private class LocalVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView thumbnail;
    private TextView durationText;
    private View longDurationView;
    private Subscription coverJob;

    public LocalVideoHolder(View itemView) {
      super(itemView);
    }

    @Override @Instrumented public void onClick(View v) {
      VdsAgent.onClick(this, v);
      if (v.getId() == R.id.video_pre_img) {
        int adapterPosition = getAdapterPosition();
        // Guards against a stale position, such as NO_POSITION (-1) while a layout is pending, or
        // a list that has shrunk since binding.
        if (CollectionUtils.isEmpty(videos)) return;
        if (adapterPosition >= videos.size() || adapterPosition < 0) {
          return;
        }
        final LocalVideo localVideo = videos.get(adapterPosition);
        // Taps on out-of-range videos are ignored, matching the marker that bindDuration shows.
        if (!isWithinDurationRange(localVideo.getDuration())) return;
        localVideo.setCover(localVideo.getPath() + "_.jpg");
        Intent data = new Intent();
        // putExtra has no plain Object overload, so LocalVideo must be Parcelable or Serializable
        // for this to compile.
        data.putExtra(LocalVideosActivity.SELECT_RESULT_KEY, localVideo);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
      }
    }
  }
}
