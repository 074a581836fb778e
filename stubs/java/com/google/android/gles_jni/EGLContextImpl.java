/*
 * Holds a handle only, and getGL gives null, where Android's own returns the context's GL object.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL context, which needs native code that the host lacks: it holds
 * its handle and has no GL behind it.
 */
public class EGLContextImpl extends EGLContext {
	long m_lContext;

	public EGLContextImpl(long lContext) {
		m_lContext = lContext;
	}

	public GL getGL() {
		return null;
	}
}
