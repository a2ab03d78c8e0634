/*
 * Robolectric checks of MainActivity's start. The splash fragment tagged splash_overlay sits over
 * the React root. Ending its video removes the fragment, hides the overlay and sends
 * splash_finished_event to JS, even when the video ends before the React context exists. The
 * version module reports the manifest's values.
 */
package com.zenlefen

import android.os.Looper
import android.view.View
import android.widget.VideoView
import com.zenlefen.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Fires the completion listener as the player would at the video's end, then runs 200 ms of
     * main-looper work so that what the completion posts gets done.
     */
    private fun endSplashVideo(activity: MainActivity) {
        val video = activity.findViewById<VideoView>(R.id.videoSplashView)
        shadowOf(video).onCompletionListener.onCompletion(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun launchShowsReactRootWithSplashOverlayOnTop() {
        val activity = launch().get()
        val overlay = activity.findViewById<View>(R.id.overlayViewId)
        assertEquals(View.VISIBLE, overlay.visibility)
        // Index 1 in the shared parent means the overlay is drawn above the content child at index
        // 0.
        assertEquals(overlay, (overlay.parent as android.view.ViewGroup).getChildAt(1))
        assertTrue(activity.findViewById<View>(R.id.contentViewId) != null)
        val splash = activity.supportFragmentManager.findFragmentByTag("splash_overlay")!!
        val video = splash.requireView().findViewById<VideoView>(R.id.videoSplashView)
        assertEquals("android.resource://com.zenlefen.training/${R.raw.splashscreen}", shadowOf(video).videoURIString)
    }

    @Test
    fun splashEndHidesOverlayAndTellsJs() {
        val activity = launch().get()
        endSplashVideo(activity)
        assertNull(activity.supportFragmentManager.findFragmentByTag("splash_overlay"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.overlayViewId).visibility)
        // awaitJs polls the main looper for up to 5 s until the line is logged.
        assertTrue(awaitJs("emit splash_finished_event true"))
    }

    @Test
    fun splashEndBeforeReactContextTellsJsOnceItExists() {
        // Calling create() alone, with no resume and no looper idling, leaves the React context
        // unbuilt, as the next assertion checks.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val manager = activity.application.let { it as MainApplication }.reactNativeHost.reactInstanceManager
        assertNull(manager.currentReactContext)
        // The splash fragment is added by a transaction, and executing it makes the fragment
        // findable by tag.
        activity.supportFragmentManager.executePendingTransactions()
        activity.onSplashCompleted(activity.supportFragmentManager.findFragmentByTag("splash_overlay") as SplashViewFragment)
        // Nothing reaches JS while there is no context, and the event arrives once the context
        // exists.
        assertTrue(jsLog().isEmpty())
        assertTrue(awaitJs("emit splash_finished_event true"))
    }

    @Test
    fun versionCheckGivesManifestVersions() {
        launch()
        val constants = module<com.zenlefen.reactnative.bridge.VersionCheck>("RNVersionCheck").constants
        assertEquals("com.zenlefen.training", constants["packageName"])
        assertEquals("1.0.0", constants["currentVersion"])
        assertEquals(1, constants["currentBuildNumber"])
    }
}
