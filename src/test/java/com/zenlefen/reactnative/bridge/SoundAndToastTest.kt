/*
 * Tests a sound module that plays raw resources by name through MediaPlayer, and a toast module
 * that adds its own view to the activity's window manager. Playback time and toast timers are
 * driven by idling Robolectric's main looper, and every media source the player prepares is
 * recorded so each play can be counted.
 */
package com.zenlefen.reactnative.bridge

import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.react.bridge.WritableNativeMap
import com.zenlefen.TestPromise
import com.zenlefen.launch
import com.zenlefen.module
import com.zenlefen.training.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SoundAndToastTest {
    /**
     * Hands the module a TestPromise, waits for it to settle and returns the value it was resolved
     * with.
     */
    private fun isPlaying(player: SoundPlayer) = TestPromise().also { player.isPlaying(it); it.await() }.value

    @Test
    fun soundPlaysUntilItEndsAndUnknownNamesAreIgnored() {
        val played = mutableListOf<DataSource>()
        // Records each source the player prepares and gives every one a 500 ms duration with no
        // preparation delay, so idling 600 ms later runs past its end.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(500, 0) }
        val app = launch()
        val player = module<SoundPlayer>("SoundPlayer")
        // An unknown name prepares no source, which the single() check below also relies on.
        player.playSoundFile("no_such_sound")
        assertEquals(false, isPlaying(player))
        player.playSoundFile("great")
        // The source is an android.resource URI made from the package name and the resource id.
        assertEquals(DataSource.toDataSource("android.resource://com.zenlefen.training/${R.raw.great}"), played.single())
        assertEquals(true, isPlaying(player))
        // 600 ms is past the 500 ms duration, so playback has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(false, isPlaying(player))
        player.playSoundFile("splashscreen")   // any raw resource, by name
        assertEquals(2, played.size)
        // Playback must still work once the activity is destroyed.
        app.pause().stop().destroy()
        player.playSoundFile("good")   // no activity in front
        assertEquals(3, played.size)
    }

    @Test
    fun toastShowsAtTheTopAndGoesAfterFourSecondsOrATap() {
        val activity = launch().get()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        val toasts = module<VkToastMessage>(VkToastMessage.REACT_CLASS)
        toasts.show(WritableNativeMap().apply { putString("message", "Saved"); putString("type", "danger") })
        toasts.show(WritableNativeMap().apply { putString("message", "Hello") })
        // After two shows only one toast view is expected, and it holds the later message.
        shadowOf(Looper.getMainLooper()).idle()
        val toast = windows.views.single { it.id == R.id.toast_message_view } as LinearLayout
        val params = toast.layoutParams as WindowManager.LayoutParams
        // Top gravity with a vertical offset of 48.
        assertEquals(Gravity.TOP to 48, params.gravity to params.y)
        assertEquals(R.style.ToastMessageTopAnim, params.windowAnimations)
        val message = toast.findViewById<TextView>(R.id.message)
        assertEquals("Hello", message.text.toString())
        // The message uses a typeface other than the default one.
        assertNotEquals(android.graphics.Typeface.DEFAULT, message.typeface)
        // With no type given, the info icon is expected.
        assertEquals(R.drawable.ic_toast_info, shadowOf(toast.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        // After four seconds the toast window is expected to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(windows.views.none { it.id == R.id.toast_message_view })

        toasts.show(WritableNativeMap().apply { putString("type", "warning") })
        shadowOf(Looper.getMainLooper()).idle()
        val tapped = windows.views.single { it.id == R.id.toast_message_view }
        assertEquals(R.drawable.ic_toast_warning, shadowOf(tapped.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        // A tap removes it at once, without idling the looper.
        tapped.performClick()
        assertTrue(windows.views.none { it.id == R.id.toast_message_view })
    }
}
