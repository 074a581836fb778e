/*
 * Lets code on any thread send a Command for the UI thread to run.
 */
package common;

import android.os.Handler;
import android.os.Message;

/**
 * Runs each Command that it is sent on the activity's main thread.
 */
public class TestHandler extends Handler {
	public TestHandler(GameActivity activity) {
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// sends the message.
		super(activity.getMainLooper());
	}

	/**
	 * msg.obj must hold a Command, or the cast throws.
	 */
	@Override
	public void handleMessage(Message msg) {
		((Command) msg.obj).Run();
	}
}
