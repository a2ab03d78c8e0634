// Stand-in for ML Kit's Pose (pose detection is not served): the landmarks found in one image.
package com.google.mlkit.vision.pose;

import java.util.List;

public final class Pose {
  private final List<PoseLandmark> mLandmarks;

  public Pose(List<PoseLandmark> landmarks) {
    mLandmarks = landmarks;
  }

  public List<PoseLandmark> getAllPoseLandmarks() {
    return mLandmarks;
  }

  public PoseLandmark getPoseLandmark(int landmarkType) {
    for (PoseLandmark landmark : mLandmarks) {
      if (landmark.getLandmarkType() == landmarkType) return landmark;
    }
    return null;
  }
}
