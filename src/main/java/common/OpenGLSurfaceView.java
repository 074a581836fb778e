/*
 * Runs a render loop on a GameSurfaceView: run() sets up the EGL display, config, context and
 * window surface, then calls JNIInit and repeats until m_bRun turns false. Each iteration handles
 * a pending resize, drains queued input into JNIInputProc, calls JNIMainProc, swaps buffers unless
 * paused, and calls JNIUpdateProc. An input with key -402 makes ReloadEGLSurface rebuild the
 * window surface on the existing context before that input is passed on. On exit, audio is closed,
 * JNIRelease runs, and ReleaseEGL unbinds and destroys the surface and context and terminates the
 * display.
 */
package common;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class OpenGLSurfaceView extends GameSurfaceView{

	/**
	 * InitEGL, ReloadEGLSurface and ReleaseEGL share these handles; ReleaseEGL resets them to
	 * null.
	 */
	EGL10 m_clEgl = null;
	EGLDisplay m_clEglDisplay = null;
	EGLSurface m_clEglSurface = null;
	EGLContext m_clEglContext = null;
	EGLConfig m_clEglConfig = null;

    public OpenGLSurfaceView(GameActivity activity, Handler clHandler) {
        super(activity, clHandler);
        
        // RGBA_8888 matches the 8-bit red, green and blue channels that InitEGL requests.
        m_clSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
    }
    
    // 线程函数
    @Override
    public void run() {
    	if(InitEGL()){
	    	// JNIInit runs only once the context is current, with the view's size at that moment.
	    	JNIInit(true, getWidth(), getHeight());
	
			while(m_bRun){
				// 屏幕尺寸改变
				if(m_bResetSize){
					JNIResetSize(getWidth(), getHeight());
					// The flag is cleared after the call, so several size changes between
					// iterations produce one JNIResetSize.
					m_bResetSize = false;
				}
					
				try {
					// 输入处理
					InputInfo_st input;
					synchronized (m_clInput) {
						while(!m_clInput.isEmpty()){
							// The lock is held through the whole drain, including native input
							// handling and any surface reload, so producers block meanwhile.
							// Entries are taken from the head, in the order they were added.
							input = m_clInput.removeFirst();
							// 收到该输入时，删除释放原来的surface并重新创建
							if(input.key == -402){
								// Only the window surface is replaced; the context and config stay
								// the same.
								ReloadEGLSurface();
							}
							
							JNIInputProc(input.key, input.x, input.y);
						}
					}

					// 游戏主图像处理
					JNIMainProc();
					
					// 不是暂停才刷新界面
					if(!m_bPaused){
						// The swap is skipped while paused, but JNIMainProc and JNIUpdateProc
						// still run on every iteration.
						m_clEgl.eglSwapBuffers(m_clEglDisplay, m_clEglSurface);
					}
					
					// 更新处理
					JNIUpdateProc();
				} catch (Exception e) {
					
				}
			}
			
			// JNIRelease runs before ReleaseEGL, while the context is still current.
			CloseAudio();
			JNIRelease();
			ReleaseEGL();
    	} else {
    		// Undoes whatever InitEGL created before it failed, because ReleaseEGL checks each
    		// handle separately.
    		ReleaseEGL();
    	}
	}
	
    private boolean InitEGL(){
    	// Each step runs only if every earlier one succeeded, so only the first failure is
    	// reported.
    	boolean bRet = true;
    	m_clEgl = (EGL10) EGLContext.getEGL();
		m_clEglDisplay = m_clEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if ( EGL10.EGL_NO_DISPLAY == m_clEglDisplay )
		{
			OutErrInfo("eglGetDisplay() failed");
			bRet = false;
		}
	
		// eglInitialize fills this with the major and minor version.
		int[] clEglVersions = new int[2];
		if (bRet && !m_clEgl.eglInitialize(m_clEglDisplay, clEglVersions)) {
			OutErrInfo("eglInitialize() failed");
			bRet = false;
		}
		
		if(bRet){
			Log.d("EGL", "EGL version = " + clEglVersions[0] + "." + clEglVersions[1]);
			
			// 配置OpenGL参数和深度缓冲
			int[] attribListEx = {
					EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_DEPTH_SIZE, 16,
					EGL10.EGL_NONE
			};
			
			// At most one matching config is requested; a count of zero means none matched.
			EGLConfig[] aEglConfig = new EGLConfig[1];
			int[] iConfigNum = new int[1];
			bRet = m_clEgl.eglChooseConfig(m_clEglDisplay, attribListEx, aEglConfig,1, iConfigNum);
			if (!bRet || iConfigNum[0] <= 0) {
				OutErrInfo("eglChooseConfig() failed");
				bRet = false;
			} else {
				m_clEglConfig = aEglConfig[0];
			}
		}
		
		// The context shares with no other context, and the window surface from this view's holder
		// is bound for both drawing and reading.
		if(bRet){
			// 创建OpenGL上下文
			m_clEglContext = m_clEgl.eglCreateContext(m_clEglDisplay, m_clEglConfig, EGL10.EGL_NO_CONTEXT, null);
			if (EGL10.EGL_NO_CONTEXT == m_clEglContext) {
				OutErrInfo("eglCreateContext() failed");
				bRet = false;
			} else {
				// 创建窗口表面
				m_clEglSurface = m_clEgl.eglCreateWindowSurface(m_clEglDisplay, m_clEglConfig, getHolder(), null);
				if ( EGL10.EGL_NO_SURFACE == m_clEglSurface )
				{
					OutErrInfo("eglCreateWindowSurface() failed");
					bRet = false;
				} else {
					// 绑定当前上下文
					if (!m_clEgl.eglMakeCurrent(m_clEglDisplay, m_clEglSurface, m_clEglSurface, m_clEglContext)) {
						OutErrInfo("eglMakeCurrent() failed");
						bRet = false;
					}
				}
			}
		}
		
		return bRet;
    }
    
    private void ReleaseEGL(){
    	// 释放EGL环境
		if(m_clEgl != null){
			if(m_clEglDisplay != null && EGL10.EGL_NO_DISPLAY != m_clEglDisplay){
				// The context is unbound before the surface and context are destroyed. Each handle
				// is then nulled, so a second call does nothing.
				m_clEgl.eglMakeCurrent(m_clEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				if(m_clEglSurface != null && EGL10.EGL_NO_SURFACE != m_clEglSurface){
					m_clEgl.eglDestroySurface(m_clEglDisplay, m_clEglSurface);
					m_clEglSurface = null;
				}
				if(m_clEglContext != null && EGL10.EGL_NO_CONTEXT != m_clEglContext){
					m_clEgl.eglDestroyContext(m_clEglDisplay, m_clEglContext);
					m_clEglContext = null;
				}
				m_clEgl.eglTerminate(m_clEglDisplay);
				m_clEglDisplay = null;
			}
			m_clEgl = null;
		}
    }
    
    void ReloadEGLSurface(){
    	if(m_clEglDisplay != null){
			// Unbinding first lets the old surface be destroyed while the context stays alive for
			// the new one.
			m_clEgl.eglMakeCurrent(m_clEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			if(m_clEglSurface != null && EGL10.EGL_NO_SURFACE != m_clEglSurface){
				m_clEgl.eglDestroySurface(m_clEglDisplay, m_clEglSurface);
				m_clEglSurface = null;
			}
    	}
    	
		// Errors here are only reported, and the render loop keeps running with whatever surface
		// results.
		m_clEglSurface = m_clEgl.eglCreateWindowSurface(m_clEglDisplay, m_clEglConfig, getHolder(), null);
		if ( EGL10.EGL_NO_SURFACE == m_clEglSurface ){
			OutErrInfo("eglCreateWindowSurface() failed");
		} else {
			// 绑定当前上下文
			if (!m_clEgl.eglMakeCurrent(m_clEglDisplay, m_clEglSurface, m_clEglSurface, m_clEglContext)) {
				OutErrInfo("eglMakeCurrent() failed");
			}
		}
    }
    
}
