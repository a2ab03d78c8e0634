/*
 * When React Native loads this package, it gets one capture module and one capture view manager,
 * each built with the same application context.
 */
package com.zenlefen.reactnative.bridge.captureview

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class VkCaptureImagePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules: MutableList<NativeModule> = ArrayList()
        modules.add(VkCaptureImageModule(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<VkCaptureImageManager> {
        return mutableListOf(VkCaptureImageManager(reactContext))
    }
}
