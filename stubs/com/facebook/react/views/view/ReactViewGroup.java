// Stand-in for React Native's ReactViewGroup: a view group with a border radius that clips its drawing when
// overflow is "hidden". Children keep the frames they are laid out with, as React Native's layout gives them.
package com.facebook.react.views.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

public class ReactViewGroup extends ViewGroup {
  private float mBorderRadius;
  private String mOverflow = "visible";

  public ReactViewGroup(Context context) {
    super(context);
  }

  public void setBorderRadius(float borderRadius) {
    mBorderRadius = borderRadius;
    invalidate();
  }

  public String getOverflow() {
    return mOverflow;
  }

  public void setOverflow(String overflow) {
    mOverflow = overflow;
    invalidate();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
    }
  }

  @Override
  public void draw(Canvas canvas) {
    if ("hidden".equals(mOverflow) && mBorderRadius > 0) {
      Path clip = new Path();
      clip.addRoundRect(0, 0, getWidth(), getHeight(), mBorderRadius, mBorderRadius, Path.Direction.CW);
      canvas.clipPath(clip);
    }
    super.draw(canvas);
  }
}
