package com.zenlefen.onbeat.data

/**
 * Size, rotation and time of the camera frame a pose was detected in. The corrected size is the upright one,
 * in which the detector gives its coordinates.
 */
data class FrameInfo(
    val rotation: Int,
    val width: Int,
    val height: Int,
    val frameTime: Long,
    val isFlipped: Boolean = false
) {
    private val isSideways get() = rotation == 90 || rotation == 270

    val correctedWidth: Int get() = if (isSideways) height else width

    val correctedHeight: Int get() = if (isSideways) width else height
}
