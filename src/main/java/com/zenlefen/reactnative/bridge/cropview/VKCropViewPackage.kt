/*
 * When React Native loads this package, it gets the methodless crop module and the crop view
 * manager, both built with the same application context.
 */
package com.zenlefen.reactnative.bridge.cropview

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class VKCropViewPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules: MutableList<NativeModule> = ArrayList()
        modules.add(VKCropViewModule(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<VKCropViewManager> {
        return mutableListOf(VKCropViewManager(reactContext))
    }
}
