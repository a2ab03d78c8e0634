/*
 * React Native module, registered as RNVersionCheck, whose constants give JavaScript the app's
 * package name, version name and version code, read from the package manager.
 */
package com.zenlefen.reactnative.bridge

import android.content.pm.PackageManager
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class VersionCheck(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun getConstants(): HashMap<String, Any?> {
        val constants: HashMap<String, Any?> = HashMap()
        constants["packageName"] = reactContext.packageName
        try {
            val pInfo = reactContext.packageManager.getPackageInfo(reactContext.packageName, PackageManager.GET_META_DATA)
            constants["currentVersion"] = pInfo!!.versionName
            constants["currentBuildNumber"] = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("VersionCheck", "Failed to load package info", e)
            constants["currentVersion"] = null
            constants["currentBuildNumber"] = null
        }
        return constants
    }

    companion object {
        const val REACT_CLASS = "RNVersionCheck"
    }
}
