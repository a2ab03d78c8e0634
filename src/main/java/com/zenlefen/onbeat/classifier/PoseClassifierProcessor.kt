package com.zenlefen.onbeat.classifier

import android.content.Context
import com.google.mlkit.vision.pose.Pose
import com.google.mlkit.vision.pose.PoseLandmark
import java.util.Locale
import kotlin.math.hypot

/**
 * Classifies a pose by its nearest neighbours among the labelled sample poses in
 * assets/pose/pose_samples.csv (one sample a line: name, class, then x and y of each landmark in
 * [LANDMARKS]). Poses are compared after removing position and size: hip centre at the origin, torso
 * length as the unit. In stream mode the confidences are smoothed over recent frames.
 */
class PoseClassifierProcessor(context: Context, private val isStreamMode: Boolean) {
    companion object {
        private const val POSE_SAMPLES_FILE = "pose/pose_samples.csv"
        private const val K_NEAREST = 3
        private const val SMOOTHING_ALPHA = 0.3f

        private val LANDMARKS = intArrayOf(
            PoseLandmark.LEFT_SHOULDER, PoseLandmark.RIGHT_SHOULDER,
            PoseLandmark.LEFT_ELBOW, PoseLandmark.RIGHT_ELBOW,
            PoseLandmark.LEFT_WRIST, PoseLandmark.RIGHT_WRIST,
            PoseLandmark.LEFT_HIP, PoseLandmark.RIGHT_HIP,
            PoseLandmark.LEFT_KNEE, PoseLandmark.RIGHT_KNEE,
            PoseLandmark.LEFT_ANKLE, PoseLandmark.RIGHT_ANKLE
        )

        /**
         * x, y pairs in [LANDMARKS] order, moved so the hip centre is at the origin and scaled so the
         * torso (shoulder centre to hip centre) is 1 long.
         */
        private fun normalize(points: FloatArray): FloatArray {
            val hipX = (points[12] + points[14]) / 2
            val hipY = (points[13] + points[15]) / 2
            val shoulderX = (points[0] + points[2]) / 2
            val shoulderY = (points[1] + points[3]) / 2
            val torso = hypot(shoulderX - hipX, shoulderY - hipY).takeIf { it > 0f } ?: 1f
            return FloatArray(points.size) { i ->
                (points[i] - if (i % 2 == 0) hipX else hipY) / torso
            }
        }

        private fun distance(a: FloatArray, b: FloatArray): Float =
            (a.indices step 2).map { hypot(a[it] - b[it], a[it + 1] - b[it + 1]) }.average().toFloat()
    }

    private class Sample(val className: String, val points: FloatArray)

    private val samples: List<Sample> =
        context.assets.open(POSE_SAMPLES_FILE).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.map { line ->
                val fields = line.split(",").map(String::trim)
                Sample(fields[1], normalize(fields.drop(2).map(String::toFloat).toFloatArray()))
            }.toList()
        }
    private val smoothed = mutableMapOf<String, Float>()

    /**
     * Lines "<class> : <confidence>", best first; confidence is the share of the nearest samples that
     * belong to the class. Empty when a landmark that the samples use is missing.
     */
    @Synchronized
    fun getPoseResult(pose: Pose): List<String> {
        val points = FloatArray(LANDMARKS.size * 2)
        LANDMARKS.forEachIndexed { i, type ->
            val position = pose.getPoseLandmark(type)?.position ?: return emptyList()
            points[i * 2] = position.x
            points[i * 2 + 1] = position.y
        }
        val normalized = normalize(points)
        val nearest = samples.sortedBy { distance(it.points, normalized) }.take(K_NEAREST)
        var confidences = samples.map { it.className }.distinct()
            .associateWith { name -> nearest.count { it.className == name }.toFloat() / nearest.size }
        if (isStreamMode) {
            confidences = confidences.mapValues { (name, value) ->
                val previous = smoothed[name] ?: value
                previous + SMOOTHING_ALPHA * (value - previous)
            }
            smoothed.putAll(confidences)
        }
        return confidences.entries.filter { it.value > 0f }.sortedByDescending { it.value }
            .map { String.format(Locale.US, "%s : %.2f", it.key, it.value) }
    }
}
