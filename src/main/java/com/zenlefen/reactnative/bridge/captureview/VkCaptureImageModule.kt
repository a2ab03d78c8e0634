/*
 * Registers a native module with no methods whose name comes from the capture view's REACT_CLASS,
 * so both share one name.
 */
package com.zenlefen.reactnative.bridge.captureview

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class VkCaptureImageModule(private val context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return VkCaptureImageManager.REACT_CLASS
    }
}
