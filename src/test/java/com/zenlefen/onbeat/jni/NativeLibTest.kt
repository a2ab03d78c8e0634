/*
 * Drives NativeLib's static calls the way the app does. ndkSetTeacherKeyPose loads key poses with
 * their times and returns 0 when they are accepted. ndkEvaluateStudentDance takes a 36-float
 * student pose and a time in ms, and returns true when a key pose got scored. The info getters
 * read the per-key results. Each test loads its keys first.
 */
package com.zenlefen.onbeat.jni

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The scoring rules of native-lib, called as the app calls them. */
class NativeLibTest {
    /**
     * There are 18 x, y pairs with distinct values: x = 100 + 7i at even i and y = 50 + i² at odd
     * i, so index 1 is 51.
     */
    private val pose = FloatArray(36) { if (it % 2 == 0) 100f + it * 7 else 50f + it * it }

    private fun moved(dx: Float, scale: Float) = FloatArray(36) { pose[it] * scale + if (it % 2 == 0) dx else 0f }

    private fun keys(vararg times: Float) = NativeLib.ndkSetTeacherKeyPose(Array(times.size) { pose }, times)

    @Test
    fun keyPoseInputIsChecked() {
        // These inputs are rejected: no poses, one pose for two times, 35 floats, and a null pose.
        assertNotEquals(0, NativeLib.ndkSetTeacherKeyPose(arrayOf(), floatArrayOf()))
        assertNotEquals(0, NativeLib.ndkSetTeacherKeyPose(arrayOf(pose), floatArrayOf(1f, 2f)))
        assertNotEquals(0, NativeLib.ndkSetTeacherKeyPose(arrayOf(FloatArray(35)), floatArrayOf(1f)))
        assertNotEquals(0, NativeLib.ndkSetTeacherKeyPose(arrayOf(null), floatArrayOf(1f)))
        assertEquals(0, keys(1000f))
        assertEquals(1, NativeLib.ndkGetInfoTotalKeyPoseNum())
        assertEquals(-1, NativeLib.ndkGetLastPoseScoreIndex())
    }

    @Test
    fun similarityIgnoresPlaceAndSizeAndMissingJoints() {
        keys(1000f, 2000f, 3000f)
        NativeLib.ndkEvaluateStudentDance(pose, 0)
        // Key 0 is later scored 100 from this shifted, halved pose, so place and size don't count.
        assertFalse(NativeLib.ndkEvaluateStudentDance(moved(40f, 0.5f), 1000))
        assertTrue(NativeLib.ndkEvaluateStudentDance(FloatArray(36) { -1f }, 2000))   // key 0 scored
        assertEquals(100f, NativeLib.ndkGetInfoScore(0), 0.01f)
        val partial = pose.copyOf().also { it[0] = -1f; it[1] = -1f }
        assertTrue(NativeLib.ndkEvaluateStudentDance(partial, 3000))
        assertEquals(0f, NativeLib.ndkGetInfoScore(1), 0f)     // no joint shared
        assertTrue(NativeLib.ndkEvaluateStudentDance(partial, 3501))
        assertEquals(100f, NativeLib.ndkGetInfoScore(2), 0.01f)
        assertEquals(0, NativeLib.ndkGetInfoDelayTime(2))
        // The average over the three keys is (100 + 0 + 100) / 3 ≈ 66.67.
        assertEquals(200f / 3, NativeLib.ndkGetInfoAverScore(2), 0.01f)
        assertEquals(3000, NativeLib.ndkGetLastTeacherFrameTime())
        assertEquals(3, NativeLib.ndkGetInfoMatchedKeyPoseNum())
    }

    @Test
    fun bestFrameInWindowGivesDelayAndAveragesAndPausedTimeDoesNotCount() {
        val unlike = pose.copyOf().also { it[20] += 30f }
        keys(1000f, 2000f)
        // With the timeline starting at 5000, key 0 at 1000 falls at 6000, so the best frame at
        // 6200 is 200 ms late.
        NativeLib.ndkEvaluateStudentDance(pose, 5000)           // timeline starts
        NativeLib.ndkEvaluateStudentDance(pose, 5400)           // before key 0's window
        NativeLib.ndkEvaluateStudentDance(unlike, 5900)
        NativeLib.ndkEvaluateStudentDance(pose, 6200)           // best frame, 200 ms late
        assertTrue(NativeLib.ndkEvaluateStudentDance(unlike, 6600))
        assertEquals(200, NativeLib.ndkGetInfoDelayTime(0))
        NativeLib.ndkPauseWorkout()
        assertFalse(NativeLib.ndkEvaluateStudentDance(pose, 7000))   // paused: not evaluated
        NativeLib.ndkResumeWorkout()
        // The paused frame at 7000 isn't counted, so the timeline resumes from the last evaluated
        // 1600 ms (6600 - 5000).
        NativeLib.ndkEvaluateStudentDance(unlike, 60_000)       // goes on at 1600 ms
        NativeLib.ndkEvaluateStudentDance(pose, 60_300)         // 1900 ms: 100 ms early
        assertFalse(NativeLib.ndkEvaluateStudentDance(pose, 60_900))
        assertTrue(NativeLib.ndkEvaluateStudentDance(pose, 61_000))
        assertEquals(-100, NativeLib.ndkGetInfoDelayTime(1))
        // The average delay of keys 0 and 1 is (200 + (-100)) / 2 = 50.
        assertEquals(50, NativeLib.ndkGetInfoAverDelayTime(1))
        assertEquals(1, NativeLib.ndkGetLastPoseScoreIndex())
    }
}
