/*
 * Binds Kotlin calls to functions in the native-lib library. The init block loads that library the
 * first time the object is accessed, so it is loaded before any external function can run.
 */
package com.zenlefen.onbeat.jni

object NativeLib {

    init {
        // Throws UnsatisfiedLinkError if the library cannot be found, and later accesses to the
        // object then fail with NoClassDefFoundError.
        System.loadLibrary("native-lib")
    }

    external fun ndkSetTeacherKeyPose(jointsArr: Array<FloatArray?> , keysArr: FloatArray): Int
    external fun ndkPauseWorkout()
    external fun ndkResumeWorkout()
    external fun ndkEvaluateStudentDance(jointPosArray: FloatArray, frameTime: Long): Boolean

    external fun ndkGetLastPoseScoreIndex(): Int
    external fun ndkGetLastTeacherFrameTime(): Int

    external fun ndkGetInfoMatchedKeyPoseNum(): Int
    external fun ndkGetInfoTotalKeyPoseNum(): Int
    external fun ndkGetInfoDelayTime(nMatchedKeyPoseIndex: Int): Int
    external fun ndkGetInfoScore(nMatchedKeyPoseIndex: Int): Float
    external fun ndkGetInfoAverScore(nMatchedKeyPoseIndex: Int): Float
    external fun ndkGetInfoAverDelayTime(nMatchedKeyPoseIndex: Int): Int

}
