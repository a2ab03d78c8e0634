package com.zenlefen.reactnative.views

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.zenlefen.onbeat.graphic.GraphicOverlay
import java.lang.ref.WeakReference

/**
 * View manager of the overlay that detected poses are drawn on. The pose module draws on the overlay that
 * was created last and is still shown.
 */
class VkPoseOverlayManager : SimpleViewManager<GraphicOverlay>() {
    companion object {
        const val REACT_CLASS = "VkPoseOverlay"
        private var currentOverlay: WeakReference<GraphicOverlay>? = null

        fun current(): GraphicOverlay? = currentOverlay?.get()
    }

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(context: ThemedReactContext): GraphicOverlay =
        GraphicOverlay(context).also { currentOverlay = WeakReference(it) }

    override fun onDropViewInstance(view: GraphicOverlay) {
        if (current() === view) currentOverlay = null
    }
}
