// Stand-in for ML Kit's PoseDetectorOptions (pose detection is not served).
package com.google.mlkit.vision.pose.defaults;

import com.google.android.gms.tasks.TaskExecutors;
import java.util.concurrent.Executor;

public final class PoseDetectorOptions {
  public static final int STREAM_MODE = 1;

  private final Executor mExecutor;

  private PoseDetectorOptions(Executor executor) {
    mExecutor = executor;
  }

  public Executor getExecutor() {
    return mExecutor;
  }

  public static final class Builder {
    private Executor mExecutor = TaskExecutors.MAIN_THREAD;

    public Builder setExecutor(Executor executor) {
      mExecutor = executor;
      return this;
    }

    /**
     * Ignores the mode, which in ML Kit chooses between stream and single-image detection.
     */
    public Builder setDetectorMode(int detectorMode) {
      return this;
    }

    public PoseDetectorOptions build() {
      return new PoseDetectorOptions(mExecutor);
    }
  }
}
