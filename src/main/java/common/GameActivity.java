/*
 * Builds a fullscreen, screen-on window whose content is a FrameLayout stacking the game surface
 * view beneath a GameViewGroup, both sharing one TestHandler. Lifecycle callbacks forward to the
 * surface view, and key presses reach it before default handling.
 */
package common;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class GameActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		// Window features must be requested before setContentView below adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕唤醒
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // 设置按音量加减时控制的是媒体音量
			
		m_clHandler = new TestHandler(this);
		
		boolean useOpenGL = true;
		if (useOpenGL) {
			m_clGameView = new OpenGLSurfaceView(this, m_clHandler);
		} else {
			m_clGameView = new CanvasSurfaceView(this, m_clHandler);
		}
		// 创建根布局并加入游戏视图
		m_clLayout = new FrameLayout(this);
		m_clLayout.addView(m_clGameView);

		m_clViews = new GameViewGroup(this, m_clHandler);
		// Added after the game view, so GameViewGroup is drawn on top of it.
		m_clLayout.addView(m_clViews);
		setContentView(m_clLayout); // 设置内容视图
	}
	
	protected void onDestroy() {
		m_clGameView.Release();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		m_clGameView.Pause();
	}

	@Override
	protected void onResume() {
		m_clGameView.Resume(false);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// A true result consumes the key; otherwise default Activity handling applies, such as
		// Back closing the activity.
		if (m_clGameView.SysKeyDown(keyCode, msg)) {
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	public GameViewGroup ViewManager() {
		return m_clViews;
	}

	FrameLayout m_clLayout = null; // 根布局
	GameViewGroup m_clViews = null; // 视图管理器
	GameSurfaceView m_clGameView = null;
	TestHandler m_clHandler;
}
