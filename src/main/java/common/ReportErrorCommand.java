/*
 * When run on the main thread, it builds and shows the dialog for the activity it was given.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog.Builder;

/**
 * Shows an error text in a dialog with a 确定 button.
 */
public class ReportErrorCommand extends Command {
	Activity m_clActivity;
	String m_sErrInfo;

	public ReportErrorCommand(Activity activity, String sErrInfo) {
		m_clActivity = activity;
		m_sErrInfo = sErrInfo;
	}

	public void Run() {
		// The builder needs the activity as its context, so that activity must still be alive when
		// Run executes.
		Builder dlg = new Builder(m_clActivity);
		dlg.setMessage(m_sErrInfo);
		// A null listener means the button only dismisses the dialog.
		dlg.setPositiveButton("确定", null);
		dlg.show();
	}
}
