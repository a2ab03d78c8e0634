// Stand-in for React Native's Arguments.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableNativeMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableNativeArray createArray() {
    return new WritableNativeArray();
  }
}
