/*
 * Connects a pose detector to React Native. JS calls drive a set of boolean flags: start,
 * setTeacherKeyPose, startWorkout, pauseWorkout, resumeWorkout and stop. Camera frames arrive
 * either synchronously through processFrame or asynchronously through enqueueFrame and pollResult,
 * both handled by FrameProcessor. Each detected pose is drawn on the current overlay. Once a key
 * pose is set and the workout is not paused, the pose must first pass the skeleton check to emit
 * good_position. After that, during a running workout, it can emit score_updated with score info
 * read from NativeLib for the last matched key pose index.
 */
package com.zenlefen.reactnative.bridge

import android.graphics.Bitmap

import androidx.camera.core.ImageProxy

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.zenlefen.onbeat.PoseDetectorProcessor
import com.zenlefen.onbeat.data.FrameInfo
import com.zenlefen.onbeat.data.PoseWithClassification
import com.zenlefen.onbeat.graphic.GraphicOverlay
import com.zenlefen.onbeat.graphic.PoseGraphic
import com.zenlefen.onbeat.jni.NativeLib
import com.zenlefen.onbeat.utils.ScopedExecutor
import com.zenlefen.reactnative.views.VkPoseOverlayManager
import com.zenlefen.utils.tryRecycle

import java.util.concurrent.TimeUnit

class VkPoseEstimatorPlugin(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context), PoseFrameProcessor {

    companion object {
        const val REACT_CLASS = "VkPoseEstimatorPlugin"
        const val GOOD_POSITION_EVENT = "good_position"
        const val SCORE_UPDATED_EVENT = "score_updated"
        const val STARTED_EVENT = "started"
        const val STOPPED_EVENT = "stopped"
        const val WORKOUT_STARTED_EVENT = "workout_started"
        const val WORKOUT_PAUSED_EVENT = "workout_paused"

    }

    /**
     * Created by start and closed and nulled by internalStop; while it is null, frame handling
     * returns null or false.
     */
    private var poseProcessor: PoseDetectorProcessor? = null
    private var isRunningWorkout = false
    private var isPausedWorkout = false
    private var isGoodPosition = false
    private var isStarted = false
    private var isKeyPoseSet = false
    private var isImageFlipped = false
    /**
     * Bitmap handoff and detection completion listeners run through this executor, so they are
     * serialized on the main thread.
     */
    private val scopedExecutor: ScopedExecutor = ScopedExecutor(TaskExecutors.MAIN_THREAD)
    private val frameProcessor = FrameProcessor()

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Runs when the React context is torn down; the session is stopped and reported before the
     * base class cleans up.
     */
    override fun invalidate() {
        internalStop()
        sendEvent(STOPPED_EVENT, true)
        super.invalidate()
    }

    /**
     * Drawing happens before any gating, so the skeleton is still shown when no key pose is set or
     * the workout is paused.
     */
    private fun onPoseDetected(pose: PoseWithClassification) {
        val overlay = VkPoseOverlayManager.current()
        if (overlay != null) {
            // The overlay's source info is reset only when the frame size or flip state differs
            // from what it already holds.
            setImageSourceInfoIfNeed(overlay, pose.frameInfo)
            overlay.clear()
            overlay.add(
                PoseGraphic(
                    overlay,
                    pose.pose,
                    true,
                    false,
                    pose.classificationResult
                )
            )
            overlay.postInvalidate()
        }

        // The frame that first passes the skeleton check only raises good_position; scoring starts
        // with the following frames.
        if (!isKeyPoseSet || isPausedWorkout) return
        if (!isGoodPosition) {
            if (pose.getSkeletonStatus()) {
                isGoodPosition = true
                this.sendEvent(GOOD_POSITION_EVENT, true)
            }
            return
        }

        // Scoring needs all of these: a key pose is set, the workout is not paused, good position
        // was reached, the workout is running, and evaluateStudentMotion returns true.
        if (isRunningWorkout && pose.evaluateStudentMotion()) {
            this.sendEvent(SCORE_UPDATED_EVENT, this.internalGetInfoScore())
        }
    }

    @ReactMethod
    fun start(withClassification: Boolean, promise: Promise) {
        // A second start resolves false and keeps the existing processor; isKeyPoseSet and
        // isImageFlipped are left untouched.
        if (isStarted) {
            promise.resolve(false)
            return
        }
        isStarted = true
        isGoodPosition = false
        isRunningWorkout = false
        isPausedWorkout = false
        poseProcessor = PoseDetectorProcessor(
            getContext(),
            withClassification,
            true
        )
        // Emitted unconditionally so JS agrees with the isGoodPosition reset above.
        this.sendEvent(GOOD_POSITION_EVENT, false)
        this.sendEvent(STARTED_EVENT, true)
        promise.resolve(true)
    }

    @ReactMethod
    fun startWorkout(promise: Promise) {
        // Only flips the flag; score events still wait until good position has been reached.
        if (isRunningWorkout) {
            promise.resolve(false)
            return
        }
        isRunningWorkout = true
        this.sendEvent(WORKOUT_STARTED_EVENT, true)
        promise.resolve(true)
    }


    @ReactMethod
    fun resumeWorkout(promise: Promise) {
        // Resume is valid only while paused; the native workout state is resumed as well.
        if (!isPausedWorkout) {
            promise.resolve(false)
            return
        }
        isPausedWorkout = false
        NativeLib.ndkResumeWorkout()
        this.sendEvent(WORKOUT_PAUSED_EVENT, false)
        promise.resolve(true)
    }

    @ReactMethod
    fun pauseWorkout(promise: Promise) {
        // Pause is valid only while a workout runs and is not already paused; while paused,
        // processFrame returns null and queued frames are recycled.
        if (isPausedWorkout || !isRunningWorkout) {
            promise.resolve(false)
            return
        }
        isPausedWorkout = true
        NativeLib.ndkPauseWorkout()
        this.sendEvent(WORKOUT_PAUSED_EVENT, true)
        promise.resolve(true)
    }

    @ReactMethod
    fun stop(promise: Promise) {
        // Always resolves true, even when nothing was started.
        internalStop()
        this.sendEvent(STOPPED_EVENT, true)
        promise.resolve(true)
    }

    @ReactMethod
    fun setTeacherKeyPose(jointsArr: ReadableArray, keysArr: ReadableArray, promise: Promise) {
        // Stopping first clears the processor and flags, so start must be called after this, not
        // before.
        this.internalStop()
        try {
            val jointsStrArr = this.toStringArray(jointsArr)
            // Each joint string holds space-separated floats; "0.1  0.2 " gives [0.1f, 0.2f],
            // because the empty token from the double space is dropped. A non-numeric token throws
            // and is caught below as a rejection.
            val list = jointsStrArr.toList()
                .map { s ->
                    s.split(" ").map(String::trim).filter(String::isNotEmpty).map(String::toFloat)
                        .toFloatArray()
                }
            val joints = list.toTypedArray<FloatArray?>()
            val keys = this.toStringArray(keysArr).map(String::toFloat).toFloatArray()
            val result = NativeLib.ndkSetTeacherKeyPose(joints, keys)
            // Native code returns 0 on success; any other value rejects and leaves isKeyPoseSet
            // false.
            if (result == 0) {
                isKeyPoseSet = true
                promise.resolve(true)
            } else {
                promise.reject(IllegalStateException("Can not set teacher key pose"))
            }
        } catch (e : Exception) {
            promise.reject(IllegalStateException("Can not set teacher key pose " + e.message))
        }
    }

    /**
     * Read at each detection call, so frames already being detected keep the old value.
     */
    @ReactMethod
    fun setCameraFlip(flipped: Boolean, promise: Promise) {
        isImageFlipped = flipped
        promise.resolve(true)
    }

    @ReactMethod
    fun getInfoScore(promise: Promise) {
        // A negative index means no key pose has been matched yet, so no score info is read.
        val index = NativeLib.ndkGetLastPoseScoreIndex()
        if (index < 0) {
            promise.reject(IllegalStateException("No key matched"))
            return
        }
        promise.resolve(internalGetInfoScore())
    }

    @ReactMethod
    fun isWorkoutRunning(promise: Promise) {
        promise.resolve(isRunningWorkout)
    }

    @ReactMethod
    fun isWorkoutPaused(promise: Promise) {
        promise.resolve(isPausedWorkout)
    }

    @ReactMethod
    fun isGoodPosition(promise: Promise) {
        promise.resolve(isGoodPosition)
    }

    /**
     * good_position and workout_started false are emitted only when those flags were true, so
     * repeated stops send no duplicates. isImageFlipped survives a stop.
     */
    private fun internalStop() {
        poseProcessor?.close()
        poseProcessor = null
        isStarted = false
        isPausedWorkout = false
        isKeyPoseSet = false
        if (isGoodPosition) {
            isGoodPosition = false
            this.sendEvent(GOOD_POSITION_EVENT, false)
        }
        if (isRunningWorkout) {
            isRunningWorkout = false
            this.sendEvent(WORKOUT_STARTED_EVENT, false)
        }
    }

    /**
     * Every per-pose value is read for the same index, fetched once; keyNum and teacherTime are
     * not indexed.
     */
    private fun internalGetInfoScore(): ReadableMap {
        val index = NativeLib.ndkGetLastPoseScoreIndex()
        val delayTime = NativeLib.ndkGetInfoDelayTime(index)
        val score: Double = NativeLib.ndkGetInfoScore(index).toDouble()
        val avgScore: Double = NativeLib.ndkGetInfoAverScore(index).toDouble()
        val avgDelayTime = NativeLib.ndkGetInfoAverDelayTime(index)
        val keyNum = NativeLib.ndkGetInfoTotalKeyPoseNum()
        val scoreData = WritableNativeMap()
        scoreData.putInt("index", index)
        scoreData.putInt("delayTime", delayTime)
        scoreData.putInt("avgDelayTime", avgDelayTime)
        scoreData.putInt("keyNum", keyNum)
        scoreData.putDouble("score", score)
        scoreData.putDouble("avgScore", avgScore)
        scoreData.putInt("teacherTime", NativeLib.ndkGetLastTeacherFrameTime())
        return scoreData
    }

    private fun toStringArray(array: ReadableArray): Array<String> {
        return List<String>(array.size()) {
            array.getString(it)
        }.toTypedArray()
    }

    private fun setImageSourceInfoIfNeed(overlay: GraphicOverlay, info: FrameInfo) {
        val width = info.correctedWidth
        val height = info.correctedHeight
        val flipped = info.isFlipped
        if (
            overlay.imageWidth != width ||
            overlay.imageHeight != height ||
            overlay.isImageFlipped != flipped
        ) {
            overlay.setImageSourceInfo(width, height, flipped)
        }
    }

    /**
     * Synchronous path that blocks the calling thread until detection finishes.
     */
    override fun processFrame(pImage: ImageProxy): PoseWithClassification? {
        return frameProcessor.processFrame(pImage)
    }

    override fun enqueueFrame(pImage: ImageProxy): Boolean {
        return frameProcessor.enqueueFrame(pImage)
    }

    override fun pollResult(): PoseProcessResult {
        return frameProcessor.pollResult()
    }

    /**
     * Asynchronous path that keeps at most one pending bitmap and one detection in flight, and
     * buffers the latest result for pollResult.
     */
    inner class FrameProcessor : PoseFrameProcessor {
        private var isProcessing = false
        private var lastFrame: Bitmap? = null
        private var lastFrameRotationDegrees = 0
        private var lastFrameTime = 0L
        private var lastResult: PoseProcessResult? = null

        override fun processFrame(pImage: ImageProxy): PoseWithClassification? {
            // Returns null when paused, not started or when detection throws; in those cases the
            // overlay is not updated.
            if (isPausedWorkout) return null
            val processor = poseProcessor ?: return null
            val result = try {
                Tasks.await(processor.detectIn(pImage, isImageFlipped))
            } catch (e: Exception) {
                return null
            }
            onPoseDetected(result)
            return result
        }

        override fun enqueueFrame(pImage: ImageProxy): Boolean {
            if (poseProcessor == null) {
                return false
            }
            // Bitmap, timestamp and rotation are read on the calling thread, so the executor block
            // captures only plain values.
            val bitmap = pImage.toBitmap()
            // Nanoseconds to milliseconds, e.g. 2_500_000_000 becomes 2500.
            val time = TimeUnit.NANOSECONDS.toMillis(pImage.imageInfo.timestamp)
            val rotationDegrees = pImage.imageInfo.rotationDegrees
            // Only the newest frame is kept; a frame still waiting is recycled
            scopedExecutor.execute {
                lastFrameRotationDegrees = rotationDegrees
                lastFrameTime = time
                lastFrame?.tryRecycle()
                lastFrame = bitmap
                tryProcessPose()
            }
            return true
        }

        /**
         * Each result is handed out once; the next poll gets NotAvailable until another detection
         * completes.
         */
        override fun pollResult(): PoseProcessResult {
            val result = lastResult
            if (result == null) {
                return PoseProcessResult.NotAvailable
            } else {
                lastResult = null
                return result
            }
        }

        private fun tryProcessPose() {
            // Single-flight guard: a frame enqueued during detection replaces lastFrame and is
            // picked up when the detection completes.
            if (isProcessing) {
                return
            }
            val frame = lastFrame
            if (frame == null) {
                return
            }
            // Cleared so that a later enqueue does not recycle this bitmap while detection uses
            // it.
            lastFrame = null
            val processor = poseProcessor
            // While stopped or paused, frames are dropped and recycled instead of detected.
            if (processor == null || isPausedWorkout) {
                frame.tryRecycle()
            } else {
                isProcessing = true
                val task = processor.detectIn(frame, lastFrameTime, lastFrameRotationDegrees, isImageFlipped)
                task.addOnCompleteListener(scopedExecutor) { task ->
                    frame.tryRecycle()
                    isProcessing = false
                    if (lastFrame != null) {
                        // Scheduled instead of called directly, so the newest waiting frame is
                        // processed in a fresh executor task.
                        scopedExecutor.execute { tryProcessPose() }
                    }
                    if (task.isSuccessful) {
                        val result = task.result
                        lastResult = PoseProcessResult.Available(result)
                        if (result != null) {
                            onPoseDetected(result)
                        }
                    } else {
                        // Failure is stored as Available(null), the same as a successful null
                        // result, so pollers cannot tell them apart.
                        lastResult = PoseProcessResult.Available(null)
                    }
                }
            }
        }
    }
}
