/*
 * Provides a React Native view container that can draw itself into a PNG and either keep it in the
 * app cache or add it to the device's shared DCIM pictures. JavaScript sends a command by name,
 * and receiveCommand gets back the matching integer id. It draws the view's current pixels into an
 * ARGB_8888 bitmap the size of its layout and writes the image out. Each result goes back as a
 * direct event, and JavaScript only gets it if the event name is also registered in
 * getExportedCustomDirectEventTypeConstants. The border radius and overflow props are passed to
 * the ReactViewGroup.
 */
package com.zenlefen.reactnative.bridge.captureview

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.annotations.ReactPropGroup
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.views.view.ReactViewGroup
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Date

class VkCaptureImageManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<ReactViewGroup>() {
    /**
     * These command ids must stay equal to the values in getCommandsMap, and REACT_CLASS also
     * names the capture module.
     */
    companion object {
        const val REACT_CLASS = "VkCaptureImage"
        const val CAPTURE_IMAGE_COMMAND = 1
        const val SAVE_IMAGE_TO_LIBRARY_COMMAND = 2
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup {
        return ReactViewGroup(context)
    }

    /**
     * JavaScript dispatches using the string keys, and the matching integers arrive in
     * receiveCommand as commandId.
     */
    override fun getCommandsMap(): Map<String, Int>? {
        return mutableMapOf(
            "captureImage" to CAPTURE_IMAGE_COMMAND,
            "saveImageToLibrary" to SAVE_IMAGE_TO_LIBRARY_COMMAND
        )
    }

    override fun receiveCommand(root: ReactViewGroup, commandId: Int, args: ReadableArray?) {
        when (commandId) {
            CAPTURE_IMAGE_COMMAND -> {
                // createBitmap needs both dimensions to be positive, so the view must already be
                // laid out when this command arrives.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The view and all its children are rendered into the bitmap in the view's own
                // coordinates.
                root.draw(canvas)
                // The name is fixed, so each capture replaces the previous file and JavaScript
                // gets the same path every time.
                val filename = "capture_image.png"
                val file = File(reactContext.cacheDir, filename)

                try {
                    val stream = FileOutputStream(file)
                    // PNG is lossless, so compress ignores the quality value of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    stream.close()

                    val event = Arguments.createMap()
                    event.putString("pathFile", file.path)
                    val emitter = reactContext.getJSModule(RCTEventEmitter::class.java)
                    // This event is only sent after the write succeeds, so an IOException means
                    // JavaScript hears nothing.
                    emitter?.receiveEvent(
                        root.id,
                        "onImageCaptured",
                        event
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            SAVE_IMAGE_TO_LIBRARY_COMMAND -> {
                saveImageToMediaLibraryCommand(root)
            }
        }
    }

    /**
     * Unlike a capture, this always emits onImageSavedToLibrary, with result true only when the
     * PNG was fully written and its stream closed.
     */
    private fun saveImageToMediaLibraryCommand(view: ReactViewGroup) {
        // The millisecond timestamp in the name keeps repeated saves from reusing the same file
        // name.
        val filename = "share_training_image_${Date().time}.png"
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        var result = false
        try {
            // From API 29 the image is added through MediaStore, and older versions write a file
            // straight into the public DCIM directory.
            val fos: OutputStream? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    // RELATIVE_PATH set to DCIM puts the entry at the top level of that shared
                    // folder.
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
                }
                val imageUri = reactContext.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                // A null Uri from insert leaves no stream, so the result is false.
                imageUri?.let { reactContext.contentResolver.openOutputStream(it) }
            } else {
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                val image = File(imagesDir, filename)
                FileOutputStream(image)
            }

            // fos can only be null on the MediaStore path, when insert gave no Uri, and then
            // result stays false.
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.close()
                // result is set only after compress and close finish, so an IOException from
                // either one leaves it false.
                result = true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // This event is sent on every path, both success and failure.
        val event = Arguments.createMap()
        event.putBoolean("result", result)
        val emitter = reactContext.getJSModule(RCTEventEmitter::class.java)
        emitter?.receiveEvent(
            view.id,
            "onImageSavedToLibrary",
            event
        )
    }

    /**
     * Maps each native event name to the prop name that JavaScript handlers are registered under.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        return MapBuilder.of(
            "onImageCaptured", MapBuilder.of("registrationName", "onImageCaptured"),
            "onImageSavedToLibrary", MapBuilder.of("registrationName", "onImageSavedToLibrary")
        )
    }

    @ReactPropGroup(
        names = [
            "borderRadius",
            "borderTopLeftRadius",
            "borderTopRightRadius",
            "borderBottomRightRadius",
            "borderBottomLeftRadius",
            "borderTopStartRadius",
            "borderTopEndRadius",
            "borderBottomStartRadius",
            "borderBottomEndRadius"
        ],
        defaultFloat = 0f
    )

    /**
     * The index says which of the nine names matched, but it is not used, so any of them sets one
     * radius for all corners after converting dp to pixels.
     */
    fun setBorderRadius(view: ReactViewGroup, index: Int, borderRadius: Float) {
        view.setBorderRadius(PixelUtil.toPixelFromDIP(borderRadius))
    }

    @ReactProp(name = "overflow")
    fun setOverflow(view: ReactViewGroup, overflow: String?) {
        // A null overflow leaves the view's current setting as it is.
        overflow?.let { view.overflow = it }
    }
}
