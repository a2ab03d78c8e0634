// Stand-in for React Native's WritableNativeArray: a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements ReadableArray {
  private final List<Object> mValues = new ArrayList<>();

  public void pushString(String value) { mValues.add(value); }

  public void pushInt(int value) { mValues.add(value); }

  public void pushDouble(double value) { mValues.add(value); }

  public void pushBoolean(boolean value) { mValues.add(value); }

  public void pushArray(ReadableArray value) { mValues.add(value); }

  public void pushMap(ReadableMap value) { mValues.add(value); }

  public void pushNull() { mValues.add(null); }

  @Override
  public int size() {
    return mValues.size();
  }

  @Override
  public String getString(int index) {
    return (String) mValues.get(index);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    // Numbers keep the type they were pushed with, so pushInt gives an Integer; React Native's
    // toArrayList returns every number as a Double.
    for (Object value : mValues) list.add(toPlain(value));
    return list;
  }

  static Object toPlain(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
