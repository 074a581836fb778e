/*
 * Loads GamePlaza natively at class load, otherwise behaving exactly as GameActivity.
 */
package YB.ShowHand;

import common.GameActivity;

public class ShowHandActivity extends GameActivity {
	static {
		System.loadLibrary("GamePlaza");	// 载入默认库
	}
}
