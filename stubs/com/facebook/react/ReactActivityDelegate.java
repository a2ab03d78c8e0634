// Stand-in for React Native's ReactActivityDelegate: sets a root view for the main component and starts the
// React context.
package com.facebook.react;

import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected void onCreate() {
    FrameLayout rootView = new FrameLayout(mActivity);
    rootView.setContentDescription(mMainComponentName);
    mActivity.setContentView(rootView);
    ReactInstanceManager manager = mActivity.getReactNativeHost().getReactInstanceManager();
    if (!manager.hasStartedCreatingInitialContext()) {
      manager.createReactContextInBackground();
    }
  }
}
