/*
 * Exercises two React Native view managers that are looked up by name: one draws a view group into
 * a PNG in the cache directory and saves it to the media library, and one is a crop view that
 * downloads its source image over HTTP and saves a square crop of it. create launches the activity
 * and sets the activity field, so each test calls it before it touches activity. Results are
 * checked through the event lines awaited in the JS log and by decoding the files written. Native
 * graphics mode is used so that pixels are really drawn and can be read back.
 */
package com.zenlefen.reactnative.bridge

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.canhub.cropper.CropImageView
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.views.view.ReactViewGroup
import com.sun.net.httpserver.HttpServer
import com.zenlefen.MainActivity
import com.zenlefen.MainApplication
import com.zenlefen.awaitJs
import com.zenlefen.jsLog
import com.zenlefen.launch
import com.zenlefen.reactContext
import com.zenlefen.training.R
import com.zenlefen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureAndCropTest {
    /**
     * Set only by create, so any read before create throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    @Suppress("UNCHECKED_CAST")
    private fun <V : View> create(name: String, tag: Int): Pair<ViewManager<V, *>, V> {
        activity = launch().get()
        val context = reactContext()
        val manager = (activity.application as MainApplication).reactNativeHost.reactInstanceManager
            .getOrCreateViewManagers(context).first { it.name == name } as ViewManager<V, *>
        return manager to manager.createView(tag, ThemedReactContext(context, activity))
    }

    /**
     * Strings go in as strings and every other value must be a Number stored as a double, so 20
     * becomes 20.0; a Boolean would throw ClassCastException.
     */
    private fun props(vararg entries: Pair<String, Any>) = WritableNativeMap().apply {
        entries.forEach { (key, value) -> if (value is String) putString(key, value) else putDouble(key, (value as Number).toDouble()) }
    }

    @Test
    fun captureDrawsTheViewWithItsRoundedCornersToAPng() {
        val (manager, view) = create<ReactViewGroup>("VkCaptureImage", 11)
        manager.updateProperties(view, props("borderRadius" to 20, "overflow" to "hidden"))
        // Checks that the overflow prop actually reached the view before relying on it to clip.
        assertEquals("hidden", view.overflow)
        view.addView(View(activity).apply { setBackgroundColor(Color.BLUE) })
        // The view is not laid out by a window here, so parent and child get the same 100 by 80
        // box by hand, which puts the centre pixel (50, 40) inside the blue child.
        view.layout(0, 0, 100, 80)
        view.getChildAt(0).layout(0, 0, 100, 80)
        // The !! fails the test if the manager does not expose this command; no arguments are
        // passed.
        manager.receiveCommand(view, manager.commandsMap["captureImage"]!!, null)
        val file = File(activity.cacheDir, "capture_image.png")
        assertTrue(awaitJs("receiveEvent 11 onImageCaptured {pathFile=${file.path}}"))
        val png = BitmapFactory.decodeFile(file.path)
        assertEquals(Color.BLUE, png.getPixel(50, 40))
        // Pixel (0, 0) lies outside the 20 px rounded corner, so it stays transparent, which also
        // shows the PNG keeps alpha.
        assertEquals(Color.TRANSPARENT, png.getPixel(0, 0))
        // This first save goes to the default media provider and is expected to report true.
        manager.receiveCommand(view, manager.commandsMap["saveImageToLibrary"]!!, null)
        assertTrue(awaitJs("receiveEvent 11 onImageSavedToLibrary {result=true}"))
        // From here MediaStore inserts give null, so the second save must report false.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null   // storage unavailable
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        manager.receiveCommand(view, manager.commandsMap["saveImageToLibrary"]!!, null)
        assertTrue(awaitJs("receiveEvent 11 onImageSavedToLibrary {result=false}"))
    }

    @Test
    fun cropViewShowsTheDownloadedImageAndSavesASquareCrop() {
        // A 120 by 80 image is not square, so a square result at the end shows the crop made it
        // square.
        val image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val png = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 lets the system pick a free port, read back later from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/avatar.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        // Serves four bytes of text under an image name, so the download succeeds but decoding
        // fails.
        server.createContext("/note.png") { it.sendResponseHeaders(200, 4); it.responseBody.use { out -> out.write("text".toByteArray()) } }
        server.start()
        val crashes = mutableListOf<Throwable>()
        // Collects exceptions thrown on any thread, such as download threads, so that the last
        // assertion catches them.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val (manager, view) = create<CropImageView>("VKCropView", 12)
            // Adding the view with a 300 by 300 size gives the crop view room to show the image.
            activity.findViewById<ViewGroup>(R.id.contentViewId).let { (it as ViewGroup).addView(view, 300, 300) }
            // A missing image and one that is no image leave the view empty.
            for (bad in listOf("missing.png", "note.png")) {
                // missing.png has no context on the server, so that request gets an error
                // response.
                manager.updateProperties(view, props("sourceUrl" to "http://127.0.0.1:${server.address.port}/$bad"))
            }
            manager.updateProperties(view, props("sourceUrl" to "http://127.0.0.1:${server.address.port}/avatar.png"))
            // cropRect turns non-null only once the downloaded image is shown; waitFor polls for
            // up to 10.
            assertTrue(waitFor(10) { view.cropRect != null })
            // The download is expected under the last path segment of the URL.
            assertTrue(File(activity.cacheDir, "avatar.png").exists())
            manager.receiveCommand(view, manager.commandsMap["saveImage"]!!, null)
            assertTrue(waitFor(10) { jsLog().any { it.startsWith("receiveEvent 12 onImageSaved") } })
            // The crop is expected under the downloaded file's name with a crop_ prefix.
            val saved = BitmapFactory.decodeFile(File(activity.cacheDir, "crop_avatar.png").path)
            assertEquals(saved.width, saved.height)
            // The last log line is the failure message, so a mismatch shows the event that was
            // sent.
            assertTrue(jsLog().last(), jsLog().last().contains("width=${saved.width}, height=${saved.height}"))
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            // In finally, so the server stops even when an assertion fails; 0 means no grace
            // delay.
            server.stop(0)
        }
    }
}
