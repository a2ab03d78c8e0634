package com.zenlefen.onbeat.graphic

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * A view that draws graphics over the camera preview. Graphics give their positions in image
 * coordinates; [setImageSourceInfo] sets how those map onto the view: scaled to fill it, centred,
 * and mirrored when the image is flipped.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val lock = Any()
    private val graphics = mutableListOf<Graphic>()
    var imageWidth = 0
        private set
    var imageHeight = 0
        private set
    var isImageFlipped = false
        private set
    private var scaleFactor = 1f
    private var offsetX = 0f
    private var offsetY = 0f

    abstract class Graphic(protected val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas)

        fun scale(size: Float): Float = size * overlay.scaleFactor

        fun translateX(x: Float): Float {
            val viewX = scale(x) - overlay.offsetX
            return if (overlay.isImageFlipped) overlay.width - viewX else viewX
        }

        fun translateY(y: Float): Float = scale(y) - overlay.offsetY
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        synchronized(lock) { graphics.add(graphic) }
    }

    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        synchronized(lock) {
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            isImageFlipped = isFlipped
            updateTransformation()
        }
        postInvalidate()
    }

    private fun updateTransformation() {
        if (width <= 0 || height <= 0 || imageWidth <= 0 || imageHeight <= 0) return
        val viewAspect = width.toFloat() / height
        val imageAspect = imageWidth.toFloat() / imageHeight
        offsetX = 0f
        offsetY = 0f
        if (viewAspect > imageAspect) {
            // The image is taller than the view: fit the width, crop top and bottom evenly.
            scaleFactor = width.toFloat() / imageWidth
            offsetY = (width / imageAspect - height) / 2
        } else {
            scaleFactor = height.toFloat() / imageHeight
            offsetX = (height * imageAspect - width) / 2
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        synchronized(lock) { updateTransformation() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) { graphics.forEach { it.draw(canvas) } }
    }
}
