/*
 * Robolectric checks of the overlay's image-to-view mapping and of PoseClassifierProcessor, with
 * poses built from the shared ARMS_DOWN and ARMS_UP maps.
 */
package com.zenlefen.onbeat

import android.graphics.Canvas
import android.graphics.PointF
import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseLandmark
import com.zenlefen.ARMS_DOWN
import com.zenlefen.ARMS_UP
import com.zenlefen.onbeat.classifier.PoseClassifierProcessor
import com.zenlefen.onbeat.graphic.GraphicOverlay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PoseRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Scales both coordinates, then shifts x by dx, and every landmark gets likelihood 1.
     */
    private fun pose(points: Map<Int, Pair<Int, Int>>, dx: Float = 0f, scale: Float = 1f) = Pose(
        points.map { (type, at) -> PoseLandmark(type, PointF(at.first * scale + dx, at.second * scale), 1f) }
    )

    private fun mapping(viewWidth: Int, viewHeight: Int, flipped: Boolean): GraphicOverlay.Graphic {
        val overlay = GraphicOverlay(context)
        // layout gives the view its size, so the mapping below is computed against that size.
        overlay.layout(0, 0, viewWidth, viewHeight)
        overlay.setImageSourceInfo(200, 200, flipped)
        return object : GraphicOverlay.Graphic(overlay) { override fun draw(canvas: Canvas) {} }
    }

    @Test
    fun overlayScalesImageToFillTheViewCentredAndMirrorsWhenFlipped() {
        // A 100 x 400 view is narrower than the square image: scale is 400/200 = 2 and offsetX is
        // (400 - 100)/2 = 150, so x 80 maps to 160 - 150 = 10, and flipped to 100 - 10 = 90.
        val tall = mapping(100, 400, false)          // scale 2, 150 px cut off each side
        assertEquals(10f, tall.translateX(80f))
        assertEquals(100f, tall.translateY(50f))
        assertEquals(90f, mapping(100, 400, true).translateX(80f))
        assertEquals(50f, mapping(400, 100, false).translateY(100f))   // 150 px cut off top and bottom
    }

    @Test
    fun classifierIgnoresPlaceAndSizeAndNeedsEveryLandmark() {
        val classifier = PoseClassifierProcessor(context, false)
        // Shifted and shrunk, the pose normalizes to the same points as ARMS_UP, and 1.00 means
        // every nearest sample is arms_up.
        assertEquals(listOf("arms_up : 1.00"), classifier.getPoseResult(pose(ARMS_UP, dx = 300f, scale = 0.4f)))
        assertEquals(emptyList<String>(), classifier.getPoseResult(pose(ARMS_UP - PoseLandmark.LEFT_ANKLE)))
    }

    @Test
    fun streamModeSmoothsConfidencesOverFrames() {
        val classifier = PoseClassifierProcessor(context, true)
        assertEquals(listOf("arms_down : 1.00"), classifier.getPoseResult(pose(ARMS_DOWN)))
        // The first frame has no history, so arms_down keeps 1 and arms_up is stored as 0. On the
        // next frame arms_down is 1 + 0.3 x (0 - 1) = 0.70 and arms_up is 0 + 0.3 x (1 - 0) =
        // 0.30.
        assertEquals(listOf("arms_down : 0.70", "arms_up : 0.30"), classifier.getPoseResult(pose(ARMS_UP)))
    }
}
