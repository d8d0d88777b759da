package cn.quavatro.carat.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class KeyBoardLayout extends FrameLayout {

  private boolean keyboardVisible = false;
  private int keyboardHeight = 0;
  private boolean keyboardShown = false;
  private KeyboardListener keyboardListener;

  public KeyBoardLayout(Context context) {
    this(context, null);
  }

  public KeyBoardLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // This listener stays registered, so every global layout pass re-measures the visible frame.
    getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener());
  }

  public void setKeyboardListener(KeyboardListener keyboardListener) {
    this.keyboardListener = keyboardListener;
  }

  public KeyboardListener getKeyboardListener() {
    return keyboardListener;
  }

  public boolean isKeyboardVisible() {
    return keyboardVisible;
  }

  public int getKeyboardHeight() {
    return keyboardHeight;
  }

  private class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    int cachedHeight = 0;

    @Override
    public void onGlobalLayout() {
      Rect r = new Rect();
      // The context must be an Activity, and any other context throws ClassCastException here.
      Activity activity = (Activity) getContext();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
      int screenHeight = getScreenHeight();
      // The height estimate is the cached display height minus the visible frame bottom; a height
      // of 1920 and a bottom of 1100 give 820.
      int keyboardHeight = screenHeight - r.bottom;
      boolean isVisible = false;
      // The keyboard counts as visible only above a fifth of that height, so a height of 1920
      // needs more than 384.
      if (keyboardHeight > 0 && Math.abs(keyboardHeight) > (screenHeight / 5)) {
        KeyBoardLayout.this.keyboardHeight = keyboardHeight;
        isVisible = true;
        keyboardShown = true;
      } else if (keyboardShown) {
        if (KeyBoardLayout.this.keyboardListener != null) {
          KeyBoardLayout.this.keyboardListener.onKeyboardChanged(false, keyboardHeight,keyboardShown);
        }
        keyboardShown = false;
        keyboardVisible = false;
        return;
      }

      keyboardVisible = isVisible;
      if (KeyBoardLayout.this.keyboardListener != null) {
        KeyBoardLayout.this.keyboardListener.onKeyboardChanged(isVisible, keyboardHeight,keyboardShown);
      }
    }

    private int getScreenHeight() {
      // The height is read once and cached, so a later change in display height is not picked up.
      if (cachedHeight > 0) return cachedHeight;
      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      cachedHeight = display.getHeight();
      return cachedHeight;
    }

  }

  /**
   * keyboardShown is true while the keyboard is detected, and also on the first hide callback right
   * after it.
   */
  public static interface KeyboardListener {
    void onKeyboardChanged(boolean isVisible, int keyboardHeight,boolean keyboardShown);
  }
}
