/*
 * A native module named VkSplashPlugin whose one action sends splash_finished_event with the value
 * true.
 */
package com.zenlefen.reactnative.bridge

import com.facebook.react.bridge.ReactApplicationContext

class VkSplashPlugin(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val REACT_CLASS = "VkSplashPlugin"
        const val SPLASH_FINISHED_EVENT = "splash_finished_event"
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    fun finished() {
        sendEvent(SPLASH_FINISHED_EVENT, true)
    }
}
