/*
 * Base React Native module that emits device events to JavaScript on one background thread, in the
 * order sendEvent is called, and stops that thread on invalidate.
 */
package com.zenlefen.reactnative.bridge

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class ReactContextBaseJavaModule(private val context: ReactApplicationContext) :
    com.facebook.react.bridge.ReactContextBaseJavaModule(context) {
  private val sendEventQueue: ExecutorService = Executors.newSingleThreadExecutor()

  protected fun getContext(): ReactApplicationContext {
    return context
  }

  protected fun sendEvent(event: String, params: Any) {
    sendEventQueue.execute {
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit(event, params)
    }
  }

  override fun invalidate() {
    // Events already queued still run, but any later sendEvent throws RejectedExecutionException.
    sendEventQueue.shutdown()
    super.invalidate()
  }
}
