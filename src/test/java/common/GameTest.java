/*
 * Launches each activity and checks that its game starts on an OpenGL view in a full-screen
 * window, with the control layer on top. The tests also check that input and lifecycle events
 * reach the native game in order and that teardown releases the game's resources. They also check
 * that error and exit calls end the game as expected.
 */
package common;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.List;

import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;

import YB.ShowHand.MainActivity;
import YB.ShowHand.ShowHandActivity;

public class GameTest extends GameTestBase {
	/**
	 * The game view must be at index 0 and the view manager at index 1, so controls draw above the
	 * game.
	 */
	void AssertStarts(Class<? extends GameActivity> clClass) {
		OpenGLSurfaceView view = (OpenGLSurfaceView) StartGame(clClass);
		assertTrue((m_clActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertSame(view, m_clActivity.m_clLayout.getChildAt(0));
		assertSame(m_clActivity.ViewManager(), m_clActivity.m_clLayout.getChildAt(1));
		assertTrue(WaitLog("JNIInit(").contains("JNIInit(true, " + view.getWidth() + ", " + view.getHeight() + ")"));
		assertNotNull(view.m_clEglSurface);
	}

	@Test
	public void MainActivityStartsTheGame() {
		AssertStarts(MainActivity.class);
	}

	@Test
	public void ShowHandActivityStartsTheGame() {
		AssertStarts(ShowHandActivity.class);
	}

	@Test
	public void InputReachesTheGameInOrder() {
		GameSurfaceView view = StartGame(MainActivity.class);
		synchronized (view.m_clInput) {	// all within one frame
			view.Pause();
			view.Resume(false);
			m_clActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			m_clActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, 2, 0));
			m_clActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 3, 3, 0));
			// KEYCODE_A is not consumed, while MENU and BACK are taken by the game.
			assertFalse(m_clActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
			assertTrue(m_clActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
			assertTrue(m_clActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		}
		// Touch codes match the MotionEvent actions: down 0, move 2, up 1. Keys pass their key
		// codes, MENU 82 and BACK 4. Pause is -401 and resume -403.
		List<String> log = WaitLog("JNIInputProc(4,");
		assertEquals(List.of("JNIInputProc(-401, 0, 0)", "JNIInputProc(-403, 0, 0)", "JNIInputProc(0, 1, 1)",
				"JNIInputProc(2, 2, 2)", "JNIInputProc(1, 3, 3)", "JNIInputProc(82, 0, 0)", "JNIInputProc(4, 0, 0)"),
				log.subList(log.size() - 7, log.size()));
	}

	@Test
	public void LifeCycleReachesTheGame() {
		OpenGLSurfaceView view = (OpenGLSurfaceView) StartGame(MainActivity.class);
		m_clController.pause();
		m_clController.resume();
		EGLSurface surface = view.m_clEglSurface;
		CreateSurface(view, 480, 320);
		List<String> log = WaitLog("JNIInputProc(-402,");
		assertEquals(List.of("JNIInputProc(-401, 0, 0)", "JNIInputProc(-403, 0, 0)", "JNIInputProc(-402, 0, 0)"),
				log.stream().filter(s -> s.startsWith("JNIInputProc(-40")).skip(1).toList());
		// A recreated surface needs a new EGL surface and a JNIResetSize with the view's new size.
		assertNotSame(surface, view.m_clEglSurface);
		assertTrue(WaitLog("JNIResetSize(").contains("JNIResetSize(" + view.getWidth() + ", " + view.getHeight() + ")"));
		m_clController.pause().stop().destroy();
		log = WaitLog("JNIRelease()");
		assertEquals("JNIRelease()", log.get(log.size() - 1));
		// Destroy must end the game thread, empty the music tracks and drop the EGL object, with
		// JNIRelease as the last log line.
		assertFalse(view.m_clThread.isAlive());
		assertTrue(view.m_clMusicTracks.isEmpty());
		assertNull(view.m_clEgl);
	}

	@Test
	public void ErrorsAreShown() {
		GameSurfaceView view = StartGame(MainActivity.class);
		view.MoveCtrl(99, 0, 0, 10, 10);
		assertEquals("根据id找不到控件信息", ErrorShown());
		assertTrue(view.m_clThread.isAlive());
		view.OutErrInfo("游戏出错");
		WaitLog("JNIRelease()");
		assertEquals("游戏出错", ErrorShown());
	}

	@Test
	public void ExitEndsTheGame() {
		GameSurfaceView view = StartGame(MainActivity.class);
		view.Exit();
		WaitLog("JNIRelease()");
		assertTrue(m_clActivity.isFinishing());
	}
}
