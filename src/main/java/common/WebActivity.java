/*
 * Opens a full-screen WebView and sends the "post" extra to the "website" extra as a POST request.
 */
package common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the "website" extra, posting the "post" extra to it.
 */
public class WebActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// getBytes uses the platform's default charset, which is UTF-8 on Android.
		webView.postUrl(getIntent().getStringExtra("website"), getIntent().getStringExtra("post").getBytes());
	}
}
