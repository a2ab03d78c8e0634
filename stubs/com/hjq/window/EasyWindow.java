// Small working replacement for EasyWindow (com.hjq.window, not served): shows a content view in the
// activity's window through its WindowManager, with the gravity, y offset, animation style and outside-touch
// flag given; removes it after the duration or on cancel(); calls a click listener set by view id.
package com.hjq.window;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/**
 * Setters return void here; the EasyWindow library returns the window from them so calls can be
 * chained.
 */
public class EasyWindow<X extends EasyWindow<?>> {
  private final Activity mActivity;
  private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final Runnable mCancelTask = this::cancel;
  private View mContentView;
  private int mDuration;
  private boolean mShowing;

  public EasyWindow(Activity activity) {
    mActivity = activity;
    mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    mParams.format = PixelFormat.TRANSLUCENT;
    mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
  }

  public void setContentView(View view) {
    cancel();
    mContentView = view;
  }

  public void setDuration(int duration) {
    mDuration = duration;
  }

  public void setGravity(int gravity) {
    mParams.gravity = gravity;
  }

  public void setYOffset(int y) {
    mParams.y = y;
  }

  public void setAnimStyle(int id) {
    mParams.windowAnimations = id;
  }

  public void setOutsideTouchable(boolean touchable) {
    if (touchable) {
      mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    } else {
      mParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }
  }

  public <V extends View> void setOnClickListener(int id, OnClickListener<V> listener) {
    V view = mContentView.findViewById(id);
    view.setOnClickListener(clicked -> listener.onClick(this, view));
  }

  public void show() {
    mActivity.getWindowManager().addView(mContentView, mParams);
    mShowing = true;
    if (mDuration > 0) mHandler.postDelayed(mCancelTask, mDuration);
  }

  public void cancel() {
    mHandler.removeCallbacks(mCancelTask);
    if (!mShowing) return;
    mActivity.getWindowManager().removeViewImmediate(mContentView);
    mShowing = false;
  }

  public interface OnClickListener<V extends View> {
    void onClick(EasyWindow<?> window, V view);
  }
}
