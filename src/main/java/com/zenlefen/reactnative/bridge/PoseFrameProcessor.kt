package com.zenlefen.reactnative.bridge

import androidx.camera.core.ImageProxy
import com.zenlefen.onbeat.data.PoseWithClassification

/**
 * Frames go through synchronously with processFrame, or asynchronously via enqueueFrame and then
 * pollResult.
 */
interface PoseFrameProcessor {

    fun processFrame(pImage: ImageProxy): PoseWithClassification?

    /**
     * @param pImage a camera frame to be processed.
     * @return true if this frame is enqueued for processing and its result should be reported to
     * [pollResult] later, when available. return false if this processor missed this frame.
     */
    fun enqueueFrame(pImage: ImageProxy): Boolean

    /**
     * @return a processed frame result, or [PoseProcessResult.NotAvailable].
     */
    fun pollResult(): PoseProcessResult
}
