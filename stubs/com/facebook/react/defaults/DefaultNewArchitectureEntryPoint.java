// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is off.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static boolean fabricEnabled = false;
  public static boolean concurrentReactEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
