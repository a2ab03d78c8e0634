/*
 * Builds the pose module and registers a frame processor plugin that wraps the same instance, so
 * camera frames and JS calls share one module's state. Also supplies the overlay view manager.
 */
package com.zenlefen.reactnative.bridge

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.zenlefen.reactnative.views.VkPoseOverlayManager
import com.mrousavy.camera.frameprocessor.FrameProcessorPlugin

class VkPoseEstimatorPluginPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val plugin = VkPoseEstimatorPlugin(reactContext)
        // Registration happens each time native modules are created.
        FrameProcessorPlugin.register(VkPoseEstimatorFramePlugin(plugin))
        return listOf(plugin)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(
            VkPoseOverlayManager()
        )
}
