/*
 * Shared test setup. Launch and StartGame bring up an activity and its surface. WaitLog, Await and
 * WaitDialog poll while idling the main looper, so work posted by the game thread gets run.
 * Destroy tears down whatever activity a test launched. The polling helpers give up after 1000
 * rounds of at least 10 ms each.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.Button;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches an activity, does the window's part for its game view and reads what the stand-in
 * native game logged. The activity is destroyed after each test, which ends its game thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * Launch sets both fields, and Destroy reads them after every test.
	 */
	ActivityController<? extends GameActivity> m_clController;
	GameActivity m_clActivity;

	GameActivity Launch(Class<? extends GameActivity> clClass) {
		// setup() takes the activity through create, start and resume.
		m_clController = Robolectric.buildActivity(clClass).setup();
		m_clActivity = m_clController.get();
		return m_clActivity;
	}

	// Launches the activity and creates its game view's surface.
	GameSurfaceView StartGame(Class<? extends GameActivity> clClass) {
		GameSurfaceView view = Launch(clClass).m_clGameView;
		CreateSurface(view, 320, 480);
		// Waiting for JNIInit ensures the game thread has started before a test sends it anything.
		WaitLog("JNIInit(");
		return view;
	}

	static void CreateSurface(GameSurfaceView view, int iWidth, int iHeight) {
		SurfaceHolder holder = view.getHolder();
		// Robolectric creates no surface, so the view's surface callbacks are called by hand.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, iWidth, iHeight);
		}
	}

	// The game's log, once it holds a line that starts with sText.
	static List<String> WaitLog(String sText) {
		for (int i = 0; i < 1000; i++) {
			// The game logs under the "MainLogic" tag, and the whole list is returned so callers
			// can check the lines before the match.
			List<String> log = ShadowLog.getLogsForTag("MainLogic").stream().map(item -> item.msg).toList();
			if (log.stream().anyMatch(s -> s.startsWith(sText))) {
				return log;
			}
			// Without idling, a game thread waiting on the main thread could never log the line.
			Idle();
		}
		throw new AssertionError("the game never logged " + sText);
	}

	// Runs what the main thread has been sent, after a short wait for other threads.
	static void Idle() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
		// Robolectric runs main-looper tasks only when the looper is idled, so messages the game
		// posts run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs a call on its own thread, as the game does, while the main thread serves it.
	static <T> FutureTask<T> Async(Callable<T> call) {
		// A FutureTask lets Await poll isDone, and get() rethrows the call's failure wrapped in
		// ExecutionException.
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	static <T> T Await(FutureTask<T> task) throws Exception {
		for (int i = 0; i < 1000 && !task.isDone(); i++) {
			Idle();
		}
		assertTrue("the call did not return", task.isDone());
		return task.get();
	}

	@After
	public void Destroy() {
		// The null check covers tests that never launched. isDestroyed covers tests that already
		// destroyed the activity.
		if (m_clController != null && !m_clActivity.isDestroyed()) {
			m_clController.pause().stop().destroy();
		}
	}

	// The dialog on show, once the main thread has shown it.
	static AlertDialog WaitDialog() {
		for (int i = 0; i < 1000; i++) {
			Idle();
			// The latest dialog may be an earlier one already closed, hence the isShowing check.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog was shown");
	}

	// The text of the error dialog on show, which its 确定 button closes.
	static String ErrorShown() {
		AlertDialog dialog = WaitDialog();
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The 确定 button proves it is an error dialog. Clicking and idling close it, so the next
		// WaitDialog finds only a new one.
		assertEquals("确定", button.getText());
		button.performClick();
		Idle();
		assertFalse(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}
}
