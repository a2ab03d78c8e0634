/*
 * Shows a crop view locked to a square whose image comes from a URL prop. A background coroutine
 * downloads the image, re-encodes it to PNG in the cache, and then loads it on the main thread. A
 * "saveImage" command crops into a fixed cache file. The completion listener set in
 * createViewInstance then sends onImageSaved with the file path and the crop rectangle.
 */
package com.zenlefen.reactnative.bridge.cropview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.canhub.cropper.CropImageView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VKCropViewManager(private val reactContext: ReactApplicationContext) :
    SimpleViewManager<CropImageView>() {
    companion object {
        const val REACT_CLASS = "VKCropView"
        const val COMPRESS_QUALITY = 100
        const val SAVE_IMAGE_COMMAND = 1
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext): CropImageView {
        return CropImageView(context).apply {
            // The 1:1 ratio keeps the crop box square.
            setAspectRatio(1, 1)
            // This fires when croppedImageAsync from receiveCommand finishes, and a failed crop
            // sends no event.
            setOnCropImageCompleteListener { _, result ->
                if (result.isSuccessful) {
                    val params = Arguments.createMap()
                    // If there is no file path, the empty string is sent in its place.
                    params.putString("uri", result.getUriFilePath(reactContext, true) ?: "")
                    // checkNotNull throws IllegalStateException if the result has no cropRect.
                    params.putInt("x", checkNotNull(result.cropRect).left)
                    params.putInt("y", checkNotNull(result.cropRect).top)
                    params.putInt("width", checkNotNull(result.cropRect).width())
                    params.putInt("height", checkNotNull(result.cropRect).height())

                    val emitter = reactContext.getJSModule(RCTEventEmitter::class.java)
                    emitter?.receiveEvent(
                        this.id,
                        "onImageSaved",
                        params
                    )
                }
            }
        }
    }

    /**
     * Downloads the image, decodes it, and saves it again as PNG under the URL's last path
     * segment, so ".../photos/cat.jpg?size=2" becomes the cache file "cat.jpg?size=2".
     */
    private fun getImageUriFromURL(url: String): Uri? {
        var file: File? = null
        try {
            // A bad URL throws MalformedURLException, which is an IOException and so is caught
            // below.
            val filename = url.substring(url.lastIndexOf("/") + 1)
            val url = URL(url)
            // decodeStream returns null for data that is not an image, and that is turned into an
            // IOException here.
            val bmp = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Not an image: $url")
            file = File(reactContext.cacheDir, filename)
            FileOutputStream(file).use { fos ->
                bmp.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, fos)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // If the IOException came before file was assigned, file is still null here, and so is
        // the Uri, which setImageUriAsync ignores.
        return file?.let { Uri.fromFile(it) }
    }

    @ReactProp(name = "sourceUrl")
    fun setSourceUrl(view: CropImageView, url: String?) {
        url?.let {
            // launch without a dispatcher runs on Dispatchers.Default, so the download happens off
            // the main thread, and the view is only touched back on Main.
            GlobalScope.launch {
                val uri = getImageUriFromURL(it)
                withContext(Dispatchers.Main) {
                    view.setImageUriAsync(uri)
                }
            }
        }
    }

    override fun getCommandsMap(): Map<String, Int> {
        return mutableMapOf("saveImage" to SAVE_IMAGE_COMMAND)
    }

    override fun receiveCommand(root: CropImageView, commandId: Int, args: ReadableArray?) {
        if (commandId == SAVE_IMAGE_COMMAND) {
            val fileName = "crop_avatar.png"
            val imagePath = File(root.context.cacheDir, fileName).toURI().toString()

            // The result arrives later, in the listener from createViewInstance, and PNG ignores
            // the quality value of 90.
            root.croppedImageAsync(
                Bitmap.CompressFormat.PNG,
                90,
                customOutputUri = Uri.parse(imagePath)
            )
        }
    }

    /**
     * Without this registration, JavaScript would not receive onImageSaved.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        return MapBuilder.of(
            "onImageSaved",
            MapBuilder.of("registrationName", "onImageSaved")
        )
    }
}
