/*
 * Wires LocalVideosActivity's views: bind looks up the required RecyclerView and back button in
 * the source, stores the grid in the target's field and sends debounced back-button clicks to
 * backBtnOnClick. The returned ActivityUnbinder keeps the back view so unbind can null the field
 * and drop the listener, and a second unbind throws.
 */
package cn.quavatro.carat.business.video.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.quavatro.carat.R;

public class LocalVideosActivity$$ViewBinder<T extends LocalVideosActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    target.recycler_video = finder.castView(finder.findRequiredView(source,
        R.id.recycler_video, "field 'recycler_video'"), R.id.recycler_video, "field 'recycler_video'"
    );
    View view = finder.findRequiredView(source, R.id.back, "method 'backBtnOnClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.backBtnOnClick();

      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this to return their own unbinder that holds extra views.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<T>(target);
  }

  protected static class ActivityUnbinder<T extends LocalVideosActivity> implements Unbinder {
    private T target;

    View backView;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(this.target);
      this.target = null;
    }

    protected void clearFields(T target) {
      target.recycler_video = null;

      // The back view is held here rather than on the activity, which has no field for it, so this
      // is the only way to reach it when clearing.
      backView.setOnClickListener(null);
    }
  }
}
