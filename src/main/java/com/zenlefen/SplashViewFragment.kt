/*
 * Plays a full-screen splash video, preferring a cached file over the bundled resource, and
 * reports its end. When the player is prepared, the view is scaled by the video-to-view aspect
 * ratio and playback starts. 200 ms after completion the listener is told and, with autoRemove
 * set, the fragment removes itself.
 */
package com.zenlefen

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.zenlefen.contracts.FragmentHostManageable
import com.zenlefen.contracts.OnSplashCompletedListener
import com.zenlefen.training.R
import com.zenlefen.utils.extensions.getDirectParent
import com.zenlefen.utils.extensions.getPackageName
import java.io.File

class SplashViewFragment(
    var completedListener: OnSplashCompletedListener? = null,
    var autoRemove: Boolean = true
): Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the container's layout params are not applied.
        return View.inflate(requireContext(), R.layout.fragment_splash_view, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A cached splash video takes precedence over the bundled raw resource
        val cacheFile = File(view.context.cacheDir.absolutePath, "splash_video.mp4")
        val urlPath = "android.resource://${getPackageName()}/${R.raw.splashscreen}"

        val videoSplashView = view.findViewById<View>(R.id.videoSplashView) as VideoView
        videoSplashView.setVideoURI(Uri.parse(
            if (cacheFile.exists() && cacheFile.isFile)
                cacheFile.path else urlPath))

        videoSplashView.setOnPreparedListener { mp ->
            val videoRatio = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
            val screenRatio =  videoSplashView.width.toFloat() / videoSplashView.height.toFloat()
            // Example: a video ratio of 1.0 on a view of ratio 0.5 gives scale 2 and scaleX 2,
            // while a ratio of 0.5 on a 1.0 view gives scale 0.5 and scaleY 2.
            val scale = videoRatio / screenRatio
            if (scale >= 1f) {
                videoSplashView.scaleX = scale
            } else {
                videoSplashView.scaleY = 1f / scale
            }

            videoSplashView.start()
        }

        videoSplashView.setOnCompletionListener {
            Handler(Looper.getMainLooper()).postDelayed( {
                onVideoCompleted()
            }, 200 )
        }
    }

    private fun onVideoCompleted() {
        // The listener is notified before any removal.
        this.completedListener?.onSplashCompleted(this)

        // Prefers the direct parent's removeChildFragment when it implements
        // FragmentHostManageable; otherwise, or if that call yields null, the parent fragment
        // manager removes it.
        if (autoRemove) {
            (getDirectParent() as? FragmentHostManageable)?.removeChildFragment(this)
                ?: run { parentFragmentManager.beginTransaction().remove(this).commit() }
        }
    }
}
