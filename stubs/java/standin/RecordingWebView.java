/*
 * postUrl only records, where Android's WebView loads the address with that POST data.
 */
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the device's web view under Robolectric, whose own does not record postUrl: this
 * one records the last address posted to and its data. Nothing is loaded.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	public String m_sPostUrl = null;
	public byte[] m_abPostData = null;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		m_sPostUrl = url;
		m_abPostData = postData;
	}
}
