package com.zenlefen.utils

import android.graphics.Bitmap
import org.json.JSONObject

/**
 * Recycles the bitmap unless that was done already.
 */
fun Bitmap.tryRecycle() {
    if (!isRecycled) recycle()
}

/**
 * JSON text of the map; nested maps and lists become JSON objects and arrays.
 */
fun Map<String, Any?>.toJson(): String = JSONObject(this).toString()
