// Stand-in for React Native's RCTEventEmitter, the JS module that receives view events.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReadableMap;

public interface RCTEventEmitter {
  void receiveEvent(int targetTag, String eventName, ReadableMap event);
}
