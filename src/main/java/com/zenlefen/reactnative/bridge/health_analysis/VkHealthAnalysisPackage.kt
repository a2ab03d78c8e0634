/*
 * Bridge package that MainApplication lists, giving JS the VkHealthAnalysis module and no views.
 */
package com.zenlefen.reactnative.bridge.health_analysis

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Registers only the VkHealthAnalysis module with React Native.
 */
class VkHealthAnalysisPackage : ReactPackage {
    /**
     * Each call builds a new module bound to the given context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(VkHealthAnalysis(reactContext))

    /**
     * There are no native views, so the list is empty.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        emptyList()
}
