/*
 * Runs the app's two activities under Robolectric, one after the other, and plays the window's
 * part for each one. Play launches an activity and hands its game view a surface. It then lets the
 * game run, sends it a tap and BACK, pauses and resumes it, and tears it down.
 */
package YB.ShowHand;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import common.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program under Robolectric and does the window's part: launches each activity,
 * creates its game view's surface, lets the game run, taps, presses BACK, pauses, resumes and
 * closes it. The game's log is printed. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void Run() throws Exception {
		// Printing the log to stdout is the only output; the test asserts nothing.
		ShadowLog.stream = System.out;
		Play(MainActivity.class);
		Play(ShowHandActivity.class);
	}

	void Play(Class<? extends GameActivity> clClass) throws Exception {
		// setup() takes the activity through create, start and resume, so its layout already
		// exists.
		ActivityController<? extends GameActivity> controller = Robolectric.buildActivity(clClass).setup();
		GameActivity activity = controller.get();
		// The activity's own layout is the first child of the content frame, and the SurfaceView
		// is the first child of that layout.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView view = (SurfaceView) layout.getChildAt(0);
		SurfaceHolder holder = view.getHolder();
		// Robolectric never creates a real surface, so the holder's registered callbacks are
		// called directly, as if a 480x800 RGBA surface had appeared.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		// The game runs on its own thread, so these sleeps give it time to react before the next
		// event.
		Thread.sleep(200);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Thread.sleep(200);
		controller.pause().resume();
		Thread.sleep(200);
		// Tearing down in pause, stop, destroy order matches how Android ends an activity.
		controller.pause().stop().destroy();
		// Idling the main looper runs whatever the game thread posted during shutdown, such as an
		// error dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
