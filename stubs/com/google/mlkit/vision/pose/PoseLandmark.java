// Stand-in for ML Kit's PoseLandmark (pose detection is not served): one found body point.
package com.google.mlkit.vision.pose;

import android.graphics.PointF;

/**
 * ML Kit's PoseLandmark also gives getPosition3D, with a z depth, which is absent here.
 */
public final class PoseLandmark {
  public static final int NOSE = 0;
  public static final int LEFT_EYE_INNER = 1;
  public static final int LEFT_EYE = 2;
  public static final int LEFT_EYE_OUTER = 3;
  public static final int RIGHT_EYE_INNER = 4;
  public static final int RIGHT_EYE = 5;
  public static final int RIGHT_EYE_OUTER = 6;
  public static final int LEFT_EAR = 7;
  public static final int RIGHT_EAR = 8;
  public static final int LEFT_MOUTH = 9;
  public static final int RIGHT_MOUTH = 10;
  public static final int LEFT_SHOULDER = 11;
  public static final int RIGHT_SHOULDER = 12;
  public static final int LEFT_ELBOW = 13;
  public static final int RIGHT_ELBOW = 14;
  public static final int LEFT_WRIST = 15;
  public static final int RIGHT_WRIST = 16;
  public static final int LEFT_PINKY = 17;
  public static final int RIGHT_PINKY = 18;
  public static final int LEFT_INDEX = 19;
  public static final int RIGHT_INDEX = 20;
  public static final int LEFT_THUMB = 21;
  public static final int RIGHT_THUMB = 22;
  public static final int LEFT_HIP = 23;
  public static final int RIGHT_HIP = 24;
  public static final int LEFT_KNEE = 25;
  public static final int RIGHT_KNEE = 26;
  public static final int LEFT_ANKLE = 27;
  public static final int RIGHT_ANKLE = 28;
  public static final int LEFT_HEEL = 29;
  public static final int RIGHT_HEEL = 30;
  public static final int LEFT_FOOT_INDEX = 31;
  public static final int RIGHT_FOOT_INDEX = 32;

  private final int mLandmarkType;
  private final PointF mPosition;
  private final float mInFrameLikelihood;

  public PoseLandmark(int landmarkType, PointF position, float inFrameLikelihood) {
    mLandmarkType = landmarkType;
    mPosition = position;
    mInFrameLikelihood = inFrameLikelihood;
  }

  public int getLandmarkType() {
    return mLandmarkType;
  }

  public PointF getPosition() {
    return mPosition;
  }

  public float getInFrameLikelihood() {
    return mInFrameLikelihood;
  }
}
