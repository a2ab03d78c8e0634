// Stand-in for VisionCamera's FrameProcessorPlugin (its served code is bound to JSI and C++). The camera host
// calls each registered plugin's callback once per camera frame.
package com.mrousavy.camera.frameprocessor;

import androidx.camera.core.ImageProxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FrameProcessorPlugin {
  private static final Map<String, FrameProcessorPlugin> sPlugins = new ConcurrentHashMap<>();
  private final String mName;

  protected FrameProcessorPlugin(String name) {
    mName = name;
  }

  public abstract Object callback(ImageProxy image, Object[] params);

  public String getName() {
    return mName;
  }

  public static void register(FrameProcessorPlugin plugin) {
    sPlugins.put(plugin.getName(), plugin);
  }

  /** The plugin the camera host calls for a frame processor of this name. */
  public static FrameProcessorPlugin getPlugin(String name) {
    return sPlugins.get(name);
  }
}
