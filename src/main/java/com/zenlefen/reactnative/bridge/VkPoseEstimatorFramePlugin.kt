package com.zenlefen.reactnative.bridge

import androidx.camera.core.ImageProxy
import com.mrousavy.camera.frameprocessor.FrameProcessorPlugin

/**
 * VisionCamera frame-processor plugin: hands each camera frame to the pose module without blocking the
 * camera thread, and returns the joint array of the newest detection (or null when none is new).
 */
class VkPoseEstimatorFramePlugin(private val plugin: PoseFrameProcessor) : FrameProcessorPlugin(NAME) {
    companion object {
        const val NAME = "detectPose"
    }

    override fun callback(image: ImageProxy, params: Array<Any>): Any? {
        plugin.enqueueFrame(image)
        val result = plugin.pollResult() as? PoseProcessResult.Available ?: return null
        return result.result?.getStudentJointPosArray()?.map(Float::toDouble)
    }
}
