// Plain stand-in for the device's EGL context handle (com.google.android.gles_jni.EGLContextImpl), which EGL10's
// constants create: the device's one makes a GL binding whose native half the JVM lacks. There is no GL here.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
  public EGLContextImpl(long ctx) {}

  @Override
  public GL getGL() {
    return null;
  }
}
