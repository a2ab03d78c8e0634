/*
 * Converts Kotlin maps, arrays and lists into React Native bridge collections. Each toReactNative
 * builds a writable container and adds every entry through putValue or pushValue. Those helpers
 * store strings, ints, doubles and booleans directly and pass bridge arrays and maps through
 * unchanged. They recurse into nested arrays, lists and maps, and store null for anything else.
 */
package com.zenlefen.reactnative.bridge

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

fun Map<String, Any?>.toReactNative(): ReadableMap {
    val map = WritableNativeMap()
    forEach { entry -> map.putValue(entry.key, entry.value) }
    return map
}

fun Array<Any?>.toReactNative(): ReadableArray {
    val array = WritableNativeArray()
    forEach { entry -> array.pushValue(entry) }
    return array
}

fun List<Any?>.toReactNative(): ReadableArray {
    val array = WritableNativeArray()
    forEach { entry -> array.pushValue(entry) }
    return array
}

fun WritableNativeMap.putValue(key: String, value: Any?) {
    // Only the exact boxed types match, so a Long or Float has no branch and becomes null: a Float
    // 1.5f is stored as null, not 1.5.
    when (value) {
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Double -> putDouble(key, value)
        is Boolean -> putBoolean(key, value)
        // with correct types already
        is ReadableArray -> putArray(key, value)
        is ReadableMap -> putMap(key, value)
        // generic types that require conversion
        is Array<*> -> putArray(key, (value as Array<Any?>).toReactNative())
        is List<*> -> putArray(key, value.toReactNative())
        is Map<*, *> -> putMap(key, (value as Map<String, Any?>).toReactNative())
        else -> putNull(key)
    }
}

/**
 * Applies the same type rules as putValue to array elements, so an unmatched element becomes a
 * null entry and the array keeps its length.
 */
fun WritableNativeArray.pushValue(value: Any?) {
    when (value) {
        is String -> pushString(value)
        is Int -> pushInt(value)
        is Double -> pushDouble(value)
        is Boolean -> pushBoolean(value)
        // with correct types already
        is ReadableArray -> pushArray(value)
        is ReadableMap -> pushMap(value)
        // generic types that require conversion
        is Array<*> -> pushArray((value as Array<Any?>).toReactNative())
        is List<*> -> pushArray(value.toReactNative())
        is Map<*, *> -> pushMap((value as Map<String, Any?>).toReactNative())
        else -> pushNull()
    }
}
