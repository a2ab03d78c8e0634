/*
 * Tests workout scoring in the pose module. Teacher key poses go in as space-separated joint
 * strings with matching time stamps in ms; timestamped frames then move the workout timeline, and
 * each key is scored once a later frame passes it, with score_updated events emitted to JS.
 * startInPosition sets two identical key poses and brings the module into a good position, which
 * the workout tests need before startWorkout.
 */
package com.zenlefen.reactnative.bridge

import com.facebook.react.bridge.WritableNativeArray
import com.zenlefen.ARMS_DOWN
import com.zenlefen.ARMS_UP
import com.zenlefen.call
import com.zenlefen.awaitJs
import com.zenlefen.jsLog
import com.zenlefen.launch
import com.zenlefen.module
import com.zenlefen.poseFrame
import com.zenlefen.processOffMainThread
import com.zenlefen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    private lateinit var module: VkPoseEstimatorPlugin

    @Before
    fun setUp() {
        launch()
        module = module(VkPoseEstimatorPlugin.REACT_CLASS)
    }

    /**
     * Pushes each string into a new WritableNativeArray in order.
     */
    private fun strings(vararg values: String) = WritableNativeArray().apply { values.forEach(::pushString) }

    /** Key poses (the arms-down pose's joint array) at 1000 and 2000 ms, then started and in position. */
    private fun startInPosition() {
        // The module must be started for processing to give a result, and the key poses are taken
        // from that result, so they match an ARMS_DOWN frame exactly.
        val joints = poseFrame(ARMS_DOWN).let { frame ->
            call { module.start(false, it) }
            module.processOffMainThread(frame)!!.getStudentJointPosArray().joinToString(" ")
        }
        // Two key poses with two times, 1000 and 2000 ms.
        assertEquals(true, call { module.setTeacherKeyPose(strings(joints, joints), strings("1000", "2000"), it) }.value)
        call { module.start(false, it) }
        module.processOffMainThread(poseFrame(ARMS_DOWN))
        // Processing a frame in position is expected to emit good_position true.
        assertTrue(awaitJs("emit good_position true"))
    }

    @Test
    fun teacherKeyPoseInputIsChecked() {
        // 36 numeric joint values separated by spaces.
        val joints = " 1 ".repeat(36)
        assertEquals(true, call { module.setTeacherKeyPose(strings(joints), strings("0"), it) }.value)
        // A trailing "x" is not a number, so it rejects with the fixed prefix followed by more
        // detail.
        val bad = call { module.setTeacherKeyPose(strings("$joints x"), strings("0"), it) }.error!!
        assertTrue(bad.message!!.startsWith("Can not set teacher key pose "))
        // One pose with two times rejects with the bare message.
        assertEquals("Can not set teacher key pose", call { module.setTeacherKeyPose(strings(joints), strings("0", "5"), it) }.error!!.message)
        // Before any workout no key has been matched.
        assertEquals("No key matched", call { module.getInfoScore(it) }.error!!.message)
    }

    @Test
    fun matchingFramesScoreKeysAndAPoseUnlikeTheKeyScoresLower() {
        startInPosition()
        call { module.startWorkout(it) }
        // The first frame sets time zero, so the keys at 1000 and 2000 ms fall at 11000 and 12000.
        module.processOffMainThread(poseFrame(ARMS_DOWN, 10_000))          // starts the timeline
        module.processOffMainThread(poseFrame(ARMS_DOWN, 11_000))          // key 0, on time
        // 12100 is 100 ms after the second key's 12000.
        module.processOffMainThread(poseFrame(ARMS_UP, 12_100))            // key 0 scored; key 1, 100 ms late, other pose
        module.processOffMainThread(poseFrame(ARMS_DOWN, 12_600))          // key 1 scored
        // Events reach JS from the module's own queue.
        assertTrue(waitFor { jsLog().count { it.startsWith("emit score_updated") } == 2 })
        val scores = jsLog().filter { it.startsWith("emit score_updated") }
        // Key 0 was hit exactly on time, so both delays are 0 and the score is 100.
        assertTrue(scores[0], scores[0].contains("index=0, delayTime=0, avgDelayTime=0, keyNum=2, score=100.0"))
        // The average delay is (0 + 100) / 2 = 50.
        assertTrue(scores[1], scores[1].contains("index=1, delayTime=100, avgDelayTime=50, keyNum=2"))
        // ARMS_UP differs from the key pose, so its score is below 100.
        assertTrue(scores[1].substringAfter("score=").substringBefore(",").toDouble() < 100.0)
        // The info score points at the last key scored, index 1.
        assertEquals(1, (call { module.getInfoScore(it) }.value as com.facebook.react.bridge.ReadableMap).toHashMap()["index"])
    }

    @Test
    fun pauseResumeAndStop() {
        // Pausing with no workout running resolves false.
        assertEquals(false, call { module.pauseWorkout(it) }.value)   // no workout running
        startInPosition()
        call { module.startWorkout(it) }
        assertEquals(false, call { module.resumeWorkout(it) }.value)  // not paused
        assertEquals(true, call { module.pauseWorkout(it) }.value)
        assertEquals(true, call { module.isWorkoutPaused(it) }.value)
        assertEquals(true, call { module.resumeWorkout(it) }.value)
        assertEquals(true, call { module.isWorkoutRunning(it) }.value)
        call { module.stop(it) }
        assertTrue(awaitJs("emit workout_started false"))
        val events = jsLog().filter { it.startsWith("emit workout") }
        // Each state change emitted one event, in this order.
        assertEquals(listOf("emit workout_started true", "emit workout_paused true", "emit workout_paused false", "emit workout_started false"), events)
    }
}
