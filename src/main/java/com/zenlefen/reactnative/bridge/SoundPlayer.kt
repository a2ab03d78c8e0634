/*
 * React Native module that plays raw sound resources named from JavaScript and reports whether the
 * latest one is playing. playSoundFile resolves the name to a resource id and creates a player
 * that releases itself on completion. It then starts that player and stores it for isPlaying.
 */
package com.zenlefen.reactnative.bridge

import android.content.res.Resources
import android.media.MediaPlayer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.zenlefen.training.R
import java.io.IOException

class SoundPlayer(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "SoundPlayer"
    }

    private val resources: Resources = reactContext.resources
    private val packageName: String = reactContext.packageName
    private var mediaPlayer: MediaPlayer? = null

    @ReactMethod
    @Throws(IOException::class)
    fun playSoundFile(name: String) {
        val soundId = loadSoundId(name)
        // getIdentifier returns 0 for an unknown name, so nothing plays and the stored player is
        // unchanged.
        if (soundId <= 0) return
        val mp = createMediaPlayer(soundId)
        mp.start()
        mediaPlayer = mp
    }

    @ReactMethod
    @Throws(IllegalStateException::class)
    fun isPlaying(promise: Promise) {
        try {
            // Before any sound has played, mediaPlayer is null and the result is false.
            promise.resolve(mediaPlayer?.isPlaying ?: false)
        } catch (e: IllegalStateException) {
            // A player already released by its completion listener throws when asked, and this is
            // reported as not playing.
            promise.resolve(false)
        }
    }

    private fun createMediaPlayer(soundId: Int): MediaPlayer {
        val mp = MediaPlayer.create(currentActivity ?: reactApplicationContext, soundId)
        mp.setOnCompletionListener { m: MediaPlayer -> m.release() }
        return mp
    }

    private fun loadSoundId(name: String): Int {
        return when (name) {
            "perfect" -> R.raw.perfect
            "bad" -> R.raw.bad
            "good" -> R.raw.good
            "great" -> R.raw.great
            else -> resources.getIdentifier(name, "raw", packageName)
        }
    }
}
