/*
 * Registers a native module with no methods under the name ImageCropTools, which differs from the
 * crop view's name.
 */
package com.zenlefen.reactnative.bridge.cropview

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class VKCropViewModule(private val context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "ImageCropTools"
    }
}
