package com.zenlefen.onbeat.data

import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseLandmark
import com.zenlefen.onbeat.jni.NativeLib

data class PoseWithClassification(
    val pose: Pose,
    val classificationResult: List<String>,
    val frameInfo: FrameInfo
){
    /**
     * Sends the fixed 36-float joint layout together with the raw frame time.
     */
    fun evaluateStudentMotion(): Boolean {
        val arr = getStudentJointPosArray()
        // Pass raw frame timestamp to the native lib.
        return NativeLib.ndkEvaluateStudentDance(arr, frameInfo.frameTime)
    }

    /**
     * Validates whether the user's skeleton is horizontally and vertically centered in the frame bounds.
     * Uses the midpoint of the left and right hips as the skeleton's core reference point.
     * Returns true if the center point lies within 40% of the half-size around the frame center.
     */
    fun getSkeletonStatus(): Boolean {
        val leftHip = pose.getPoseLandmark(PoseLandmark.LEFT_HIP)
        val rightHip = pose.getPoseLandmark(PoseLandmark.RIGHT_HIP)

        // If either hip is missing, there is no core point, so the skeleton is reported as not
        // centered.
        if (leftHip == null || rightHip == null) {
            return false
        }

        // Half the corrected size: the frame's center coordinates.
        val centerX = frameInfo.correctedWidth / 2.0f
        val centerY = frameInfo.correctedHeight / 2.0f
        
        // 40% of the half-size on each side of the center
        val thresholdPercent = 40f
        // Example: correctedWidth 480 gives center 240 and margin 96, so x must lie in 144..336.
        val thresholdYPx = (centerY * thresholdPercent) / 100f
        val thresholdXPx = (centerX * thresholdPercent) / 100f

        val minY = centerY - thresholdYPx
        val maxY = centerY + thresholdYPx
        val minX = centerX - thresholdXPx
        val maxX = centerX + thresholdXPx

        // The hip midpoint is compared in the same corrected frame space as the bounds.
        val coreCenterX = (leftHip.position.x + rightHip.position.x) / 2.0f
        val coreCenterY = (leftHip.position.y + rightHip.position.y) / 2.0f

        // Both ranges are inclusive, so a point exactly on an edge still counts as centered.
        return coreCenterX in minX..maxX && coreCenterY in minY..maxY
    }

    fun getStudentJointPosArray(): FloatArray {
        // Always return exactly 36 floats (18 landmarks * 2 coordinates)
        // Default to -1.0f for missing landmarks
        val arr = FloatArray(36) { -1.0f }

        val nose = pose.getPoseLandmark(PoseLandmark.NOSE)?.position
        val leftEye = pose.getPoseLandmark(PoseLandmark.LEFT_EYE)?.position
        val rightEye = pose.getPoseLandmark(PoseLandmark.RIGHT_EYE)?.position
        val leftEar = pose.getPoseLandmark(PoseLandmark.LEFT_EAR)?.position
        val rightEar = pose.getPoseLandmark(PoseLandmark.RIGHT_EAR)?.position
        val leftShoulder = pose.getPoseLandmark(PoseLandmark.LEFT_SHOULDER)?.position
        val rightShoulder = pose.getPoseLandmark(PoseLandmark.RIGHT_SHOULDER)?.position
        val leftElbow = pose.getPoseLandmark(PoseLandmark.LEFT_ELBOW)?.position
        val rightElbow = pose.getPoseLandmark(PoseLandmark.RIGHT_ELBOW)?.position
        val leftWrist = pose.getPoseLandmark(PoseLandmark.LEFT_WRIST)?.position
        val rightWrist = pose.getPoseLandmark(PoseLandmark.RIGHT_WRIST)?.position
        val leftHip = pose.getPoseLandmark(PoseLandmark.LEFT_HIP)?.position
        val rightHip = pose.getPoseLandmark(PoseLandmark.RIGHT_HIP)?.position
        val leftKnee = pose.getPoseLandmark(PoseLandmark.LEFT_KNEE)?.position
        val rightKnee = pose.getPoseLandmark(PoseLandmark.RIGHT_KNEE)?.position
        val leftAnkle = pose.getPoseLandmark(PoseLandmark.LEFT_ANKLE)?.position
        val rightAnkle = pose.getPoseLandmark(PoseLandmark.RIGHT_ANKLE)?.position

        // This is set only when both shoulders are found; one missing shoulder leaves slot 17 at
        // -1.
        var centerShoulderX = -1f
        var centerShoulderY = -1f
        if (leftShoulder != null && rightShoulder != null) {
            centerShoulderX = (leftShoulder.x + rightShoulder.x) / 2.0f
            centerShoulderY = (leftShoulder.y + rightShoulder.y) / 2.0f
        }

        // Each pair is written right side before left, so the slot order differs from PoseLandmark
        // order; keep the index comments in step with any change.
        arr[0] = nose?.x ?: -1f; arr[1] = nose?.y ?: -1f                    // 0: Nose
        arr[2] = rightEye?.x ?: -1f; arr[3] = rightEye?.y ?: -1f            // 1: REye
        arr[4] = leftEye?.x ?: -1f; arr[5] = leftEye?.y ?: -1f              // 2: LEye
        arr[6] = rightEar?.x ?: -1f; arr[7] = rightEar?.y ?: -1f            // 3: REar
        arr[8] = leftEar?.x ?: -1f; arr[9] = leftEar?.y ?: -1f              // 4: LEar
        arr[10] = rightShoulder?.x ?: -1f; arr[11] = rightShoulder?.y ?: -1f// 5: RShoulder
        arr[12] = leftShoulder?.x ?: -1f; arr[13] = leftShoulder?.y ?: -1f  // 6: LShoulder
        arr[14] = rightElbow?.x ?: -1f; arr[15] = rightElbow?.y ?: -1f  // 7: RElbow
        arr[16] = leftElbow?.x ?: -1f; arr[17] = leftElbow?.y ?: -1f    // 8: LElbow
        arr[18] = rightWrist?.x ?: -1f; arr[19] = rightWrist?.y ?: -1f  // 9: RWrist
        arr[20] = leftWrist?.x ?: -1f; arr[21] = leftWrist?.y ?: -1f    // 10: LWrist
        arr[22] = rightHip?.x ?: -1f; arr[23] = rightHip?.y ?: -1f      // 11: RHip
        arr[24] = leftHip?.x ?: -1f; arr[25] = leftHip?.y ?: -1f        // 12: LHip
        arr[26] = rightKnee?.x ?: -1f; arr[27] = rightKnee?.y ?: -1f    // 13: RKnee
        arr[28] = leftKnee?.x ?: -1f; arr[29] = leftKnee?.y ?: -1f      // 14: LKnee
        arr[30] = rightAnkle?.x ?: -1f; arr[31] = rightAnkle?.y ?: -1f  // 15: RAnkle
        arr[32] = leftAnkle?.x ?: -1f; arr[33] = leftAnkle?.y ?: -1f    // 16: LAnkle
        arr[34] = centerShoulderX; arr[35] = centerShoulderY            // 17: Shoulder Center

        // Apply orientation translation to every coordinate pair
        for (i in 0 until 18) {
            val xIdx = i * 2
            // When flipped, x is mirrored across correctedWidth; with width 480, x 100 becomes
            // 380. The -1 of a missing landmark stays -1.
            arr[xIdx] = translateX(arr[xIdx])
            arr[xIdx + 1] = translateY(arr[xIdx + 1])
        }
        return arr
    }

    private fun translateX(x: Float): Float =
        if (frameInfo.isFlipped && x != -1f) {
            frameInfo.correctedWidth - x
        } else {
            x
        }

    /**
     * Y is returned unchanged, so flipping affects only the horizontal axis.
     */
    private fun translateY(y: Float): Float = y
}
