// Stand-in for React Native's ReactInstanceManager. React Native's bridge and JS engine are Android-only
// native libraries, so this one makes the React context on the main looper, creates every package's native
// modules and view managers in it, tells the ReactInstanceEventListeners, and forwards the host activity.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private final List<ReactInstanceEventListener> mListeners = new ArrayList<>();
  private final List<ViewManager> mViewManagers = new ArrayList<>();
  private volatile ReactContext mCurrentReactContext;
  private boolean mHasStartedCreatingInitialContext;
  private Activity mCurrentActivity;

  public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    mPackages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public boolean hasStartedCreatingInitialContext() {
    return mHasStartedCreatingInitialContext;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    mListeners.add(listener);
  }

  public void createReactContextInBackground() {
    mHasStartedCreatingInitialContext = true;
    new Handler(Looper.getMainLooper()).post(this::createReactContext);
  }

  private void createReactContext() {
    ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      modules.addAll(reactPackage.createNativeModules(context));
      mViewManagers.addAll(reactPackage.createViewManagers(context));
    }
    context.initializeWithInstance(modules);
    context.setCurrentActivity(mCurrentActivity);
    mCurrentReactContext = context;
    for (ReactInstanceEventListener listener : new ArrayList<>(mListeners)) {
      listener.onReactContextInitialized(context);
    }
  }

  /**
   * This ignores its argument and returns only the managers made when the context was created, an
   * empty list before then, whereas React Native builds them from the packages on the first call.
   */
  public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
    return mViewManagers;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.setCurrentActivity(activity);
    }
  }

  public void onHostDestroy(Activity activity) {
    if (mCurrentActivity == activity) {
      onHostResume(null);
    }
  }
}
