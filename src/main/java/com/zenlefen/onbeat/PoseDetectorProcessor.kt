/*
 * Runs pose detection on camera frames and, when classification is enabled, labels each detected
 * pose, returning the pose, labels and frame metadata together as one Task result. Both detectIn
 * overloads record frame metadata first, pass the image to the detector, then continue into
 * processResult on the same single-thread executor. Because detection and its continuation share
 * that one thread, frames are handled one after another.
 */
package com.zenlefen.onbeat

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseDetection
import com.google.mlkit.vision.pose.PoseDetector
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions
import com.zenlefen.onbeat.classifier.PoseClassifierProcessor
import com.zenlefen.onbeat.data.FrameInfo
import com.zenlefen.onbeat.data.PoseWithClassification
import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** A processor to run pose detector. */
class PoseDetectorProcessor(
        context: Context,
        private val runClassification: Boolean = false,
        isStreamMode: Boolean = false
) : Closeable {
        /**
         * This one thread runs both the detector's work and every continuation, so classification
         * of successive frames never overlaps.
         */
        private val classificationExecutor: Executor = Executors.newSingleThreadExecutor()
        private val detector: PoseDetector
        private val poseClassifierProcessor: PoseClassifierProcessor

        init {
                val options =
                        PoseDetectorOptions.Builder()
                                .setExecutor(classificationExecutor)
                                .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
                                .build()
                detector = PoseDetection.getClient(options)
                poseClassifierProcessor = PoseClassifierProcessor(context, isStreamMode)
        }

        override fun close() {
                detector.close()
        }

        fun detectIn(
                image: InputImage,
                frameTime: Long,
                isFlipped: Boolean = false
        ): Task<PoseWithClassification> {

                // Frame metadata is read before detection starts, so the result carries the
                // rotation, size, timestamp and flip of the exact frame given to the detector.
                val frameInfo = frameInfo(image, frameTime, isFlipped)
                return detector.process(image).continueWith(classificationExecutor) { task ->
                        processResult(task, frameInfo)
                }
        }

        /**
         * Runs pose detection on an MlImage.
         */
        fun detectIn(
                image: MlImage,
                frameTime: Long,
                isFlipped: Boolean = false
        ): Task<PoseWithClassification> {
                val frameInfo = frameInfo(image, frameTime, isFlipped)
                return detector.process(image).continueWith(classificationExecutor) { task ->
                        processResult(task, frameInfo)
                }
        }

        /**
         * The MlImage path is always enabled.
         */
        fun isMlImageEnabled(): Boolean {
                return true
        }

        private fun processResult(
                task: Task<Pose>,
                frameInfo: FrameInfo
        ): PoseWithClassification {
                // If detection failed, reading result throws, and the Task returned by detectIn
                // fails with that exception instead of yielding a value.
                val pose = task.result

                // If classification is disabled, skip it entirely
                if (!runClassification) {
                        // An empty label list marks an unclassified pose, so callers get the same
                        // result type either way.
                        return PoseWithClassification(pose, emptyList(), frameInfo)
                }

                val classificationResult = poseClassifierProcessor.getPoseResult(pose)
                return PoseWithClassification(
                        pose = pose,
                        classificationResult = classificationResult,
                        frameInfo = frameInfo
                )
        }

        private fun frameInfo(image: InputImage, frameTime: Long, isFlipped: Boolean): FrameInfo {
                // InputImage reports rotationDegrees while MlImage reports rotation; both fill the
                // same FrameInfo field.
                return FrameInfo(image.rotationDegrees, image.width, image.height, frameTime, isFlipped)
        }

        private fun frameInfo(image: MlImage, frameTime: Long, isFlipped: Boolean): FrameInfo {
                return FrameInfo(image.rotation, image.width, image.height, frameTime, isFlipped)
        }
}
