package com.zenlefen

import android.os.Looper
import android.widget.VideoView
import com.zenlefen.training.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start (README): the host's part and no more. Starts MainActivity as the launcher does, ends the
 * splash video as the media player would, and prints what JS received and what the app registered.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch().get()
        println("MainActivity started, splash shown: ${activity.supportFragmentManager.findFragmentByTag("splash_overlay") != null}")
        shadowOf(activity.findViewById<VideoView>(R.id.videoSplashView)).onCompletionListener.onCompletion(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        awaitJs("emit splash_finished_event true")
        println("Splash ended, splash shown: ${activity.supportFragmentManager.findFragmentByTag("splash_overlay") != null}")
        println("JS received:")
        jsLog().forEach { println("  $it") }
        val context = reactContext()
        println("Native modules: ${context.nativeModules.map { it.name }}")
        val manager = (activity.application as MainApplication).reactNativeHost.reactInstanceManager
        println("View managers: ${manager.getOrCreateViewManagers(context).map { it.name }}")
    }
}
