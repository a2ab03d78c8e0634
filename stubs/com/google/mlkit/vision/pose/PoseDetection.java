// Stand-in for ML Kit's PoseDetection (pose detection is not served).
package com.google.mlkit.vision.pose;

import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;

public final class PoseDetection {
  private PoseDetection() {}

  public static PoseDetector getClient(PoseDetectorOptions options) {
    return new PoseDetector(options);
  }
}
