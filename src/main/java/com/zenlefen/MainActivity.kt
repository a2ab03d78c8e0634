/*
 * Hosts the React Native app with a splash video laid over it. setContentView wraps React's view
 * in a frame with a hidden overlay container, and onCreate shows that overlay and places the
 * splash fragment in it. When the fragment calls onSplashCompleted, the activity removes it, hides
 * the overlay and tells VkSplashPlugin the splash finished, waiting for the React context if
 * needed.
 */
package com.zenlefen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.zenlefen.contracts.OnSplashCompletedListener
import com.zenlefen.reactnative.bridge.VkSplashPlugin
import com.zenlefen.reactnative.bridge.health_analysis.HealthConnectPermissionDelegate
import com.zenlefen.training.R

class MainActivity : ReactActivity(), OnSplashCompletedListener {
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "zenlefen"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(
          this,
          mainComponentName,
          DefaultNewArchitectureEntryPoint.fabricEnabled,
          DefaultNewArchitectureEntryPoint.concurrentReactEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    // A null bundle means nothing, the splash fragment included, is restored on recreation.
    super.onCreate(null)

    // Must follow super.onCreate, which installs the React view through setContentView below;
    // before that the overlay container does not exist.
    showSplashView()

    HealthConnectPermissionDelegate.setPermissionDelegate(this)
  }

  override fun setContentView(view: View) {
    val rootLayout = FrameLayout(this)

    view.id = R.id.contentViewId
    // Added first, the React view draws beneath the overlay.
    rootLayout.addView(view, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT))

    // Hidden overlay container that hosts the splash fragment above the React content
    val overlayLayout = FrameLayout(this)
    overlayLayout.id = R.id.overlayViewId
    overlayLayout.visibility = View.GONE
    rootLayout.addView(overlayLayout, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT))

    super.setContentView(rootLayout)
  }

  private fun showSplashView() {
    // autoRemove false leaves removal to onSplashCompleted.
    val splashViewFragment = SplashViewFragment(this, false)
    val overlayView = findViewById<View>(R.id.overlayViewId)
    overlayView.visibility = View.VISIBLE

    supportFragmentManager
      .beginTransaction()
      .replace(R.id.overlayViewId, splashViewFragment, "splash_overlay")
      .commit()
  }

  override fun onSplashCompleted(splashFragment: SplashViewFragment) {
    try {
      supportFragmentManager
        .beginTransaction()
        .remove(splashFragment)
        .commit()
    } catch (ex: IllegalStateException) {
      // An IllegalStateException from commit, such as after state is saved, is only logged, so
      // hiding and notification still happen.
      Log.d("MainActivity", ex.toString())
    }

    // A fragment added to a container takes its id, so this finds the overlay frame.
    val overlayView = findViewById<View>(splashFragment.id)
    overlayView?.visibility = View.GONE

    val instanceManager: ReactInstanceManager = this.reactNativeHost.reactInstanceManager
    // Without a React context yet, notification waits for a listener fired once the context is
    // initialized.
    if (instanceManager.currentReactContext == null) {
      instanceManager.addReactInstanceEventListener { context: ReactContext? ->
        VkSplashPlugin(context as ReactApplicationContext).finished()
      }
    } else {
      VkSplashPlugin(instanceManager.currentReactContext as ReactApplicationContext).finished()
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    val intent = Intent()
    intent.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions)
    intent.putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", grantResults)
    // The extras use androidx's multiple-permission keys, so a launcher registered under this
    // request code gets the result; when none matches, dispatchResult returns false and the
    // default handling runs.
    if (!activityResultRegistry.dispatchResult(
        requestCode,
        Activity.RESULT_OK,
        intent
      )
    ) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }
}
