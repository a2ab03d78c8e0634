/*
 * Paints one detected pose onto the GraphicOverlay canvas. Every landmark position passes through
 * the base Graphic's translateX and translateY, so it gets the overlay's scale, centring offset
 * and mirroring. The classification text is placed in plain view pixels and stays at the top left.
 * draw paints text first, then bones, then dots, so each dot covers the ends of its lines.
 */
package com.zenlefen.onbeat.graphic

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseLandmark
import java.util.Locale

/**
 * Draws a detected pose: a dot on each landmark, the body's bones as lines (left side green, right side
 * yellow), each landmark's in-frame likelihood when asked, and the classification lines at the top left.
 * The stand-in pose has no depth, so [visualizeZ] draws nothing more.
 */
class PoseGraphic(
    overlay: GraphicOverlay,
    private val pose: Pose,
    private val showInFrameLikelihood: Boolean,
    private val visualizeZ: Boolean,
    private val poseClassification: List<String>
) : GraphicOverlay.Graphic(overlay) {

    companion object {
        private const val DOT_RADIUS = 8f
        private const val STROKE_WIDTH = 6f
        private const val TEXT_SIZE = 30f

        /**
         * Bones are pairs of landmark types, and the colour follows the body side, so after
         * mirroring the green side can appear on the screen's right.
         */
        private val LEFT_BONES = listOf(
            PoseLandmark.LEFT_SHOULDER to PoseLandmark.LEFT_ELBOW,
            PoseLandmark.LEFT_ELBOW to PoseLandmark.LEFT_WRIST,
            PoseLandmark.LEFT_SHOULDER to PoseLandmark.LEFT_HIP,
            PoseLandmark.LEFT_HIP to PoseLandmark.LEFT_KNEE,
            PoseLandmark.LEFT_KNEE to PoseLandmark.LEFT_ANKLE
        )
        private val RIGHT_BONES = listOf(
            PoseLandmark.RIGHT_SHOULDER to PoseLandmark.RIGHT_ELBOW,
            PoseLandmark.RIGHT_ELBOW to PoseLandmark.RIGHT_WRIST,
            PoseLandmark.RIGHT_SHOULDER to PoseLandmark.RIGHT_HIP,
            PoseLandmark.RIGHT_HIP to PoseLandmark.RIGHT_KNEE,
            PoseLandmark.RIGHT_KNEE to PoseLandmark.RIGHT_ANKLE
        )
        /**
         * The shoulder and hip cross-bars join both sides, so they get the neutral white paint.
         */
        private val CENTER_BONES = listOf(
            PoseLandmark.LEFT_SHOULDER to PoseLandmark.RIGHT_SHOULDER,
            PoseLandmark.LEFT_HIP to PoseLandmark.RIGHT_HIP
        )
    }

    /**
     * One paint serves text, dots and centre bones, so it needs both a stroke width and a text
     * size.
     */
    private val whitePaint = Paint().apply {
        color = Color.WHITE
        strokeWidth = STROKE_WIDTH
        textSize = TEXT_SIZE
    }
    private val leftPaint = Paint().apply { color = Color.GREEN; strokeWidth = STROKE_WIDTH }
    private val rightPaint = Paint().apply { color = Color.YELLOW; strokeWidth = STROKE_WIDTH }

    override fun draw(canvas: Canvas) {
        poseClassification.forEachIndexed { i, line ->
            canvas.drawText(line, TEXT_SIZE * 0.5f, TEXT_SIZE * (1.5f * (i + 1)), whitePaint)
        }
        CENTER_BONES.forEach { drawBone(canvas, it, whitePaint) }
        LEFT_BONES.forEach { drawBone(canvas, it, leftPaint) }
        RIGHT_BONES.forEach { drawBone(canvas, it, rightPaint) }
        for (landmark in pose.allPoseLandmarks) {
            val x = translateX(landmark.position.x)
            val y = translateY(landmark.position.y)
            canvas.drawCircle(x, y, DOT_RADIUS, whitePaint)
            if (showInFrameLikelihood) {
                val likelihood = String.format(Locale.US, "%.2f", landmark.inFrameLikelihood)
                // The label sits 16 px above the dot's centre, and Locale.US keeps a point as the
                // decimal mark, so 0.987 shows as 0.99.
                canvas.drawText(likelihood, x, y - DOT_RADIUS * 2, whitePaint)
            }
        }
    }

    private fun drawBone(canvas: Canvas, bone: Pair<Int, Int>, paint: Paint) {
        // A bone with either end missing is skipped, so a partial pose draws only its complete
        // bones.
        val start = pose.getPoseLandmark(bone.first)?.position ?: return
        val end = pose.getPoseLandmark(bone.second)?.position ?: return
        canvas.drawLine(translateX(start.x), translateY(start.y), translateX(end.x), translateY(end.y), paint)
    }
}
