// Stand-in for React Native's Promise, through which a module answers a JS call.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
