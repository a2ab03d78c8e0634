// Stand-in for React Native's ReactContext. There is no JS engine: what a JS module would receive is logged
// under the tag ReactNativeJS ("<method> <arguments>"), so a run can read it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ReactContext extends ContextWrapper {
  private List<NativeModule> mNativeModules = new ArrayList<>();
  /**
   * Kept as a strong reference; React Native's ReactContext holds the current activity only
   * through a WeakReference.
   */
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithInstance(List<NativeModule> nativeModules) {
    mNativeModules = nativeModules;
  }

  public Collection<NativeModule> getNativeModules() {
    return mNativeModules;
  }

  public NativeModule getNativeModule(String moduleName) {
    for (NativeModule module : mNativeModules) {
      if (module.getName().equals(moduleName)) return module;
    }
    return null;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    mCurrentActivity = activity;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          StringBuilder line = new StringBuilder(method.getName());
          for (Object arg : args == null ? new Object[0] : args) {
            line.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
          }
          Log.i("ReactNativeJS", line.toString());
          return null;
        }));
  }
}
