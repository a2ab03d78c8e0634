/*
 * Test fixtures for the pose pipeline. poseFrame paints a landmark map as small colour markers on
 * a grey bitmap. TestFrame wraps that bitmap as a CameraX ImageProxy whose plane and media Image
 * read the same pixel bytes. processOffMainThread runs processFrame on one worker thread and
 * blocks the test until it returns.
 */
package com.zenlefen

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import com.zenlefen.onbeat.data.PoseWithClassification
import com.zenlefen.reactnative.bridge.VkPoseEstimatorPlugin
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Landmark positions of a standing person, arms down, in a 200 x 340 box (ML Kit landmark types). */
val ARMS_DOWN = mapOf(
    0 to (100 to 60), 11 to (120 to 100), 12 to (80 to 100), 13 to (125 to 150), 14 to (75 to 150),
    15 to (125 to 195), 16 to (75 to 195), 23 to (115 to 200), 24 to (85 to 200), 25 to (115 to 260),
    26 to (85 to 260), 27 to (115 to 320), 28 to (85 to 320)
)
/**
 * In map addition the right-hand entries win: the elbows rise to y 50 and the wrists to y 5, above
 * the nose at 60, while every other landmark stays put.
 */
val ARMS_UP = ARMS_DOWN + mapOf(13 to (125 to 50), 14 to (75 to 50), 15 to (125 to 5), 16 to (75 to 5))

/**
 * One thread runs submitted frames one at a time, in order.
 */
private val camera = Executors.newSingleThreadExecutor()

/** The module's synchronous path, which blocks, as its callers do off the main thread. */
fun VkPoseEstimatorPlugin.processOffMainThread(frame: TestFrame): PoseWithClassification? =
    camera.submit<PoseWithClassification?> { processFrame(frame) }.get()

/** A 400 x 480 frame with the pose's colour markers (rgb(255, type, 255)), hips at the centre by default. */
fun poseFrame(pose: Map<Int, Pair<Int, Int>>, timeMs: Long = 0, dx: Int = 100, dy: Int = 40): TestFrame {
    // With the default offsets the 200 x 340 box spans x 100..300 and y 40..380, and the hip
    // centre (100, 200) lands at (200, 240), the middle of the frame.
    val bitmap = Bitmap.createBitmap(400, 480, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.DKGRAY)
    for ((type, at) in pose) {
        // Each marker is 3 x 3 around its point, and the green channel carries the landmark type,
        // so type 23 is rgb(255, 23, 255). A point closer than 1 px to an edge after offsetting
        // makes setPixel throw.
        for (x in -1..1) for (y in -1..1) bitmap.setPixel(at.first + dx + x, at.second + dy + y, Color.rgb(255, type, 255))
    }
    return TestFrame(bitmap, timeMs)
}

/** The camera host's frame: an RGBA_8888 ImageProxy with its bitmap and its media image. */
class TestFrame(private val bitmap: Bitmap, timeMs: Long, private val rotation: Int = 0) : ImageProxy {
    /**
     * For example, 1500 ms becomes 1 500 000 000 ns, and ImageInfo and the media Image both report
     * this value.
     */
    private val timestampNs = TimeUnit.MILLISECONDS.toNanos(timeMs)
    /**
     * Bytes go row by row as R, G, B, A, matching a row stride of width x 4 and a pixel stride of
     * 4. They are copied once, so later changes to the bitmap don't reach them.
     */
    private val bytes: ByteBuffer = ByteBuffer.allocateDirect(bitmap.width * bitmap.height * 4).apply {
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            val c = bitmap.getPixel(x, y)
            put(Color.red(c).toByte()).put(Color.green(c).toByte()).put(Color.blue(c).toByte()).put(Color.alpha(c).toByte())
        }
        // Without the rewind the position would sit at the end and readers would see no bytes.
        rewind()
    }
    private val media = object : Image() {
        override fun getFormat() = PixelFormat.RGBA_8888
        override fun getWidth() = bitmap.width
        override fun getHeight() = bitmap.height
        override fun getTimestamp(): Long = timestampNs
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
            override fun getRowStride() = bitmap.width * 4
            override fun getPixelStride() = 4
            // Each caller gets its own position over the same content, so one read still leaves
            // the next reader at the start.
            override fun getBuffer(): ByteBuffer = bytes.duplicate()
        })
        override fun close() {}
    }

    override fun close() {}
    override fun getCropRect() = Rect(0, 0, bitmap.width, bitmap.height)
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = PixelFormat.RGBA_8888
    override fun getHeight() = bitmap.height
    override fun getWidth() = bitmap.width
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
        override fun getRowStride() = bitmap.width * 4
        override fun getPixelStride() = 4
        override fun getBuffer(): ByteBuffer = bytes.duplicate()
    })
    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp(): Long = timestampNs
        override fun getRotationDegrees() = rotation
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
    override fun getImage(): Image = media
    override fun toBitmap(): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
}
