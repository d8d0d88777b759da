/*
 * A FrameLayout base for custom views. Both constructors mark it clickable, so it consumes touches
 * rather than letting them reach views beneath it. Subclasses call setContentView to inflate a
 * layout into it. onInit, onRelease and the attach and detach overrides are empty hooks or pass
 * straight to the superclass.
 */
package cn.quavatro.carat.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class IngKeeBaseView extends FrameLayout {
	protected LayoutInflater inflater;

	@SuppressLint("NewApi")
	public IngKeeBaseView(Context context) {
	      super(context);
	      initView();
	}

	public IngKeeBaseView(Context context, AttributeSet attrs) {
	      super(context, attrs);
	      initView();
	}

	private void initView() {
	      setClickable(true);
	}

	public void onInit() {
	}

	@Override
	protected void onAttachedToWindow() {
	      super.onAttachedToWindow();
	}

	/**
	 * Inflates with attachToRoot true, so the layout's root becomes a child of this view. An
	 * OutOfMemoryError during inflation is caught and printed, and the view is left without that
	 * content.
	 */
	protected void setContentView(int resourceId) {
	      inflater = LayoutInflater.from(getContext());
	      try {
	            inflater.inflate(resourceId, this, true);
	      } catch (OutOfMemoryError outOfMemoryError) {
	            outOfMemoryError.printStackTrace();
	      }
	}

	@Override
	protected void onDetachedFromWindow() {
	      super.onDetachedFromWindow();
	}

	public void onRelease() {
	}

}
