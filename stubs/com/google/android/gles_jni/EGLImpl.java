// Plain stand-in for the device's EGL (com.google.android.gles_jni.EGLImpl), whose native half the JVM lacks:
// it reports no display, so callers fall back as on a device without one.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
  @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return EGL_NO_DISPLAY; }
  @Override public boolean eglInitialize(EGLDisplay display, int[] version) { return false; }
  /**
   * Returns true for any display, while EGL gives false and EGL_BAD_DISPLAY for a display that is
   * not valid.
   */
  @Override public boolean eglTerminate(EGLDisplay display) { return true; }
  /**
   * Always EGL_BAD_DISPLAY; EGL returns the last call's error and then resets it to EGL_SUCCESS.
   */
  @Override public int eglGetError() { return EGL_BAD_DISPLAY; }
  @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return false; }
  @Override public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) { return false; }
  @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
  @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return EGL_NO_CONTEXT; }
  @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return false; }
  @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
  @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return EGL_NO_SURFACE; }
  @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return EGL_NO_SURFACE; }
  @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return EGL_NO_SURFACE; }
  @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return false; }
  @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
  @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return false; }
  @Override public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
  @Override public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
  @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
  @Override public String eglQueryString(EGLDisplay display, int name) { return null; }
  @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return false; }
  @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return false; }
  @Override public boolean eglWaitGL() { return false; }
  @Override public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
  @Override public boolean eglReleaseThread() { return true; }
}
