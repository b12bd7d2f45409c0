/*
 * Shows a piece of HTML, such as a system message or a video embed code, or a web page when the
 * text is a link, in a full-screen web view. The title comes from the actionbar_title extra, and
 * Up closes the activity.
 */
package com.sellano.android.racingjunk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.sellano.android.racingjunk.R;

public class WebContent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		String title = getIntent().getStringExtra("actionbar_title");
		if (title != null) {
			getActionBar().setTitle(title);
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		String data = getIntent().getStringExtra("html_data");
		if (data != null && data.startsWith("http")) {
			webView.loadUrl(data);
		} else {
			webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
