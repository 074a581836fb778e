/*
 * Ignores the native display and config attributes, always offering one config. Contexts and
 * surfaces are bare handles tracked in m_clLive, and swapping shows nothing. Every other EGL10
 * call throws instead of working as on Android.
 */
package com.google.android.gles_jni;

import java.util.HashSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL, which needs native code that the host lacks. It answers the EGL10
 * calls that common.OpenGLSurfaceView makes: one display with one config, contexts and window
 * surfaces as handles that are made current, swapped (nothing is shown), destroyed and
 * terminated. The calls that the project does not make are unsupported.
 */
public class EGLImpl implements EGL10 {
	EGLDisplayImpl m_clDisplay = new EGLDisplayImpl(1);
	boolean m_bInitialized = false;
	long m_lLastHandle = 1;
	HashSet<Object> m_clLive = new HashSet<Object>();	// contexts and surfaces not yet destroyed
	EGLSurface m_clCurrentSurface = EGL_NO_SURFACE;

	public EGLDisplay eglGetDisplay(Object native_display) {
		return m_clDisplay;
	}

	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		if (display != m_clDisplay) {
			return false;
		}
		m_bInitialized = true;
		major_minor[0] = 1;
		major_minor[1] = 0;
		return true;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		if (!m_bInitialized) {
			return false;
		}
		// Fills configs[0] whatever the attributes or config_size. Android's picks matching
		// configs and only counts them when configs is null.
		configs[0] = new EGLConfigImpl(1);
		num_config[0] = 1;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		if (!m_bInitialized) {
			return EGL_NO_CONTEXT;
		}
		EGLContext context = new EGLContextImpl(++m_lLastHandle);
		m_clLive.add(context);
		return context;
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		if (!m_bInitialized || native_window == null) {
			return EGL_NO_SURFACE;
		}
		EGLSurface surface = new EGLSurfaceImpl(++m_lLastHandle);
		m_clLive.add(surface);
		return surface;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		if (!m_bInitialized) {
			return false;
		}
		if (context == EGL_NO_CONTEXT) {
			m_clCurrentSurface = EGL_NO_SURFACE;
			return true;
		}
		if (!m_clLive.contains(draw) || !m_clLive.contains(context)) {
			return false;
		}
		m_clCurrentSurface = draw;
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return m_bInitialized && surface != EGL_NO_SURFACE && surface == m_clCurrentSurface;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return m_clLive.remove(surface);
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return m_clLive.remove(context);
	}

	public boolean eglTerminate(EGLDisplay display) {
		m_bInitialized = false;
		m_clLive.clear();
		m_clCurrentSurface = EGL_NO_SURFACE;
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		throw new UnsupportedOperationException();
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		throw new UnsupportedOperationException();
	}

	public EGLContext eglGetCurrentContext() {
		throw new UnsupportedOperationException();
	}

	public EGLDisplay eglGetCurrentDisplay() {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		throw new UnsupportedOperationException();
	}

	/**
	 * eglGetError throws here, where Android's returns the last error code.
	 */
	public int eglGetError() {
		throw new UnsupportedOperationException();
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	public boolean eglReleaseThread() {
		throw new UnsupportedOperationException();
	}

	public String eglQueryString(EGLDisplay display, int name) {
		throw new UnsupportedOperationException();
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	public boolean eglWaitGL() {
		throw new UnsupportedOperationException();
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		throw new UnsupportedOperationException();
	}
}
