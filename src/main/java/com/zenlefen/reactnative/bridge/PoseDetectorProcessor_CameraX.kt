/*
 * Adds detectIn overloads to PoseDetectorProcessor that turn a CameraX ImageProxy or a Bitmap into
 * an ML Kit image. Each passes that image, a frame time in milliseconds and the flip flag to the
 * processor's own detectIn and returns its Task.
 */
package com.zenlefen.reactnative.bridge

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.android.odml.image.MediaMlImageBuilder
import com.google.mlkit.vision.common.InputImage
import com.zenlefen.onbeat.PoseDetectorProcessor
import com.zenlefen.onbeat.data.PoseWithClassification
import java.util.concurrent.TimeUnit

fun PoseDetectorProcessor.detectIn(
    image: ImageProxy,
    isFlipped: Boolean = false
): Task<PoseWithClassification> {
    // imageInfo.timestamp is in nanoseconds, so 2_500_000_000 becomes 2500 ms.
    val frameStartMs = TimeUnit.NANOSECONDS.toMillis(image.imageInfo.timestamp)
    if (isMlImageEnabled()) {
        // image.image!! throws if the proxy holds no media image.
        val mlImage = MediaMlImageBuilder(image.image!!)
                .setRotation(image.imageInfo.rotationDegrees)
                .build()
        return detectIn(mlImage, frameStartMs, isFlipped)
    }

    val inputImage = InputImage.fromMediaImage(image.image!!, image.imageInfo.rotationDegrees)
    return detectIn(inputImage, frameStartMs, isFlipped)
}


/**
 * A Bitmap carries no timestamp, so frameTime stays 0 unless the caller passes one.
 */
fun PoseDetectorProcessor.detectIn(
    image: Bitmap,
    frameTime: Long = 0L,
    rotationDegrees: Int = 0,
    isFlipped: Boolean = false
): Task<PoseWithClassification> {
    val inputImage = InputImage.fromBitmap(image, rotationDegrees)
    return detectIn(inputImage, frameTime, isFlipped)
}
