// Stand-in for React Native's WritableNativeMap: a plain Java map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements ReadableMap {
  private final Map<String, Object> mValues = new LinkedHashMap<>();

  public void putString(String key, String value) { mValues.put(key, value); }

  public void putInt(String key, int value) { mValues.put(key, value); }

  public void putDouble(String key, double value) { mValues.put(key, value); }

  public void putBoolean(String key, boolean value) { mValues.put(key, value); }

  public void putArray(String key, ReadableArray value) { mValues.put(key, value); }

  public void putMap(String key, ReadableMap value) { mValues.put(key, value); }

  public void putNull(String key) { mValues.put(key, null); }

  @Override
  public String getString(String name) {
    return (String) mValues.get(name);
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      // Numbers come back as they were put, so putInt gives an Integer; React Native's toHashMap
      // returns every number as a Double.
      map.put(entry.getKey(), WritableNativeArray.toPlain(entry.getValue()));
    }
    return map;
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
