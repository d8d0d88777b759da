/*
 * Wires the launch screen's views to the activity: bind looks up each view by resource id, stores
 * it in the activity field declared for it, and attaches a click listener that forwards to the
 * matching activity method. Every view that gets a listener is also kept in a BindingHolder, which
 * bind returns as the Unbinder. Calling unbind once detaches those listeners and nulls the
 * activity fields; a second call throws. Views the activity holds only as fields get no listener
 * and no holder slot, while views that only have a click method are never stored in the activity.
 */
package cn.quavatro.carat.business.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.quavatro.carat.R;
import cn.quavatro.carat.reactnative.view.capturebutton.VideoRecordButton;

/**
 * T may be LaunchActivity or any subclass of it; the fields written here are package-private on
 * LaunchActivity and the forwarded methods are public.
 */
public class LaunchActivity$$ViewBinder<T extends LaunchActivity> implements ViewBinder<T> {
  /**
   * Creates the holder first so each view can be recorded as soon as it is found. Each lookup is
   * the required variant, so every id must exist in source; the description string names the field
   * and method tied to that id for the failure a missing view produces.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    BindingHolder<T> holder = createHolder(target);
    View view;
    // One view object feeds three steps: it is cast into the activity field, recorded in the
    // holder for unbind, and given the forwarding listener.
    view = finder.findRequiredView(source, R.id.user_header_btn, "field 'userHeaderBtn' and method 'userHeaderOnClick'");
    target.userHeaderBtn = finder.castView(view, R.id.user_header_btn, "field 'userHeaderBtn'");
    holder.userHeaderView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a quick double tap reaches
    // userHeaderOnClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.userHeaderOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.upload_header_btn, "field 'uploadHeaderBtn' and method 'uploadHeaderOnClick'");
    target.uploadHeaderBtn = finder.castView(view, R.id.upload_header_btn, "field 'uploadHeaderBtn'");
    holder.uploadHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.uploadHeaderOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.bugly_btn, "field 'buglyBtn' and method 'buglyOnClick'");
    target.buglyBtn = finder.castView(view, R.id.bugly_btn, "field 'buglyBtn'");
    holder.buglyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buglyOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ali_feedback_btn, "field 'aliFeedbackBtn' and method 'aliFeedBackOnClick'");
    target.aliFeedbackBtn = finder.castView(view, R.id.ali_feedback_btn, "field 'aliFeedbackBtn'");
    holder.aliFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.aliFeedBackOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ali_pay_btn, "field 'aliPayBtn' and method 'aliPayOnClick'");
    target.aliPayBtn = finder.castView(view, R.id.ali_pay_btn, "field 'aliPayBtn'");
    holder.aliPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.aliPayOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.umeng_share_btn, "field 'umengShareBtn' and method 'shareBtn'");
    target.umengShareBtn = finder.castView(view, R.id.umeng_share_btn, "field 'umengShareBtn'");
    holder.umengShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.ge_tui_btn, "field 'geTuiBtn' and method 'shareCircle'");
    target.geTuiBtn = finder.castView(view, R.id.ge_tui_btn, "field 'geTuiBtn'");
    holder.geTuiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shareCircle();
      }
    });
    // Field-only bindings: found and cast in one expression with no listener, so the holder keeps
    // nothing for them and clearViews only nulls these fields.
    target.growingIoBtn = finder.castView(finder.findRequiredView(source, R.id.growing_io_btn, "field 'growingIoBtn'"), R.id.growing_io_btn, "field 'growingIoBtn'");
    target.rongCloudBtn = finder.castView(finder.findRequiredView(source, R.id.rong_cloud_btn, "field 'rongCloudBtn'"), R.id.rong_cloud_btn, "field 'rongCloudBtn'");
    view = finder.findRequiredView(source, R.id.reactBtn, "field 'reactBtn' and method 'onClickReactNativeButton'");
    target.reactBtn = finder.castView(view, R.id.reactBtn, "field 'reactBtn'");
    holder.reactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReactNativeButton();
      }
    });
    // The view at captureButton must actually be a VideoRecordButton, or castView fails here and
    // binding stops.
    target.videoRecordButton = finder.castView(finder.findRequiredView(source, R.id.captureButton, "field 'videoRecordButton'"), R.id.captureButton, "field 'videoRecordButton'");
    // Method-only bindings from here on: the view is kept only in the holder and never written to
    // the activity, because LaunchActivity declares no field for it.
    view = finder.findRequiredView(source, R.id.amap_btn, "method 'amapBtn'");
    holder.amapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.amapBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.login_btn, "method 'loginBtn'");
    holder.loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.user_data_btn, "method 'userDataBtn'");
    holder.userDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.userDataBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.im_token_btn, "method 'imTokenBtn'");
    holder.imTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.imTokenBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.im_ui_btn, "method 'imUiBtn'");
    holder.imUiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.imUiBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.recharge_btn, "method 'rechargeBtn'");
    holder.rechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rechargeBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.photo_select, "method 'photoSelectBtn'");
    holder.photoSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.photoSelectBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.media_record_btn, "method 'mediaRecordBtn'");
    holder.mediaRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mediaRecordBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.local_video_btn, "method 'localVideoBtn'");
    holder.localVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.localVideoBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.friend_btn, "method 'friendBtn'");
    holder.friendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.friendBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.logout, "method 'logoutBtn'");
    holder.logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logoutBtn();
      }
    });
    // The caller keeps this holder to call unbind later; until then it holds references to the
    // target and to every listener-bearing view.
    return holder;
  }

  /**
   * Protected, so a subclass of this binder can return a holder subclass that clears extra views;
   * the default holder covers exactly the bindings made in bind.
   */
  protected BindingHolder<T> createHolder(final T target) {
    return new BindingHolder<>(target);
  }

  /**
   * Holds the target and each listener-bearing view between bind and unbind; target becomes null
   * after the first unbind, which is how a repeated call is detected.
   */
  protected static class BindingHolder<T extends LaunchActivity> implements Unbinder {
    private T target;

    /**
     * One slot per view that got a listener; bind assigns all of them before returning the holder,
     * so clearViews dereferences them without null checks.
     */
    View userHeaderView;
    View uploadHeaderView;
    View buglyView;
    View aliFeedbackView;
    View aliPayView;
    View umengShareView;
    View geTuiView;
    View reactView;
    View amapView;
    View loginView;
    View userDataView;
    View imTokenView;
    View imUiView;
    View rechargeView;
    View photoSelectView;
    View mediaRecordView;
    View localVideoView;
    View friendView;
    View logoutView;

    protected BindingHolder(T target) {
      this.target = target;
    }

    /**
     * Declared final, so a subclass can change only clearViews and not the single-use guard.
     */
    @Override public final void unbind() {
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      // clearViews must run while target is still set; nulling target first would pass null and
      // fail on the first field write.
      clearViews(target);
      target = null;
    }

    /**
     * Follows the same order as bind: listener removal for holder views, field nulling for
     * activity fields, and both for views that had both.
     */
    protected void clearViews(T target) {
      userHeaderView.setOnClickListener(null);
      target.userHeaderBtn = null;
      uploadHeaderView.setOnClickListener(null);
      target.uploadHeaderBtn = null;
      buglyView.setOnClickListener(null);
      target.buglyBtn = null;
      aliFeedbackView.setOnClickListener(null);
      target.aliFeedbackBtn = null;
      aliPayView.setOnClickListener(null);
      target.aliPayBtn = null;
      umengShareView.setOnClickListener(null);
      target.umengShareBtn = null;
      geTuiView.setOnClickListener(null);
      target.geTuiBtn = null;
      target.growingIoBtn = null;
      target.rongCloudBtn = null;
      reactView.setOnClickListener(null);
      target.reactBtn = null;
      target.videoRecordButton = null;
      amapView.setOnClickListener(null);
      loginView.setOnClickListener(null);
      userDataView.setOnClickListener(null);
      imTokenView.setOnClickListener(null);
      imUiView.setOnClickListener(null);
      rechargeView.setOnClickListener(null);
      photoSelectView.setOnClickListener(null);
      mediaRecordView.setOnClickListener(null);
      localVideoView.setOnClickListener(null);
      friendView.setOnClickListener(null);
      logoutView.setOnClickListener(null);
    }
  }
}
