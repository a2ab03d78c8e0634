/*
 * Registers VkWearOSLinkagePlugin as this package's sole native module, created with the supplied
 * React context each time modules are requested; the package contributes no view managers.
 */
package com.zenlefen.reactnative.bridge

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class VkWearOSLinkagePackage : ReactPackage {
    override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> =
        mutableListOf(VkWearOSLinkagePlugin(context))

    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> = emptyList()
}
