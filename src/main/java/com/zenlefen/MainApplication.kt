/*
 * Application that owns one ReactNativeHost for the process. The host's package list decides which
 * native bridge modules and view managers JS can reach, so a new bridge package has no effect
 * until it is added to getPackages. onCreate then gives the host's instance manager to
 * ReactNativeFlipper.
 */
package com.zenlefen

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.zenlefen.reactnative.bridge.SoundPlayerPackage
import com.zenlefen.reactnative.bridge.VersionCheckPackage
import com.zenlefen.reactnative.bridge.VkPoseEstimatorPluginPackage
import com.zenlefen.reactnative.bridge.VkSplashPackage
import com.zenlefen.reactnative.bridge.VkToastMessagePackage
import com.zenlefen.reactnative.bridge.VkWearOSLinkagePackage
import com.zenlefen.reactnative.bridge.captureview.VkCaptureImagePackage
import com.zenlefen.reactnative.bridge.cropview.VKCropViewPackage
import com.zenlefen.reactnative.bridge.health_analysis.VkHealthAnalysisPackage

class MainApplication : Application(), ReactApplication {

  private val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    // A new list with new package objects is built on each call.
    override fun getPackages(): List<ReactPackage> = listOf(
      VkSplashPackage(),
      SoundPlayerPackage(),
      VersionCheckPackage(),
      VkToastMessagePackage(),
      VkPoseEstimatorPluginPackage(),
      VkWearOSLinkagePackage(),
      VkCaptureImagePackage(),
      VKCropViewPackage(),
      VkHealthAnalysisPackage()
    )
  }

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

  override fun onCreate() {
    super.onCreate()
    // Reading reactInstanceManager makes the host create its instance manager now if it has none
    // yet.
    ReactNativeFlipper.initializeFlipper(this, reactNativeHost.reactInstanceManager)
  }
}
