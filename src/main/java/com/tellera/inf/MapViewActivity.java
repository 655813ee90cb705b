/*
 * Shows a dealer map page in a WebView at CommToolkit.addressUrl followed by the id_ extra.
 * JavaScript is enabled. MyWebViewClient drives TelleraActivity's loading indicator from each
 * page's start and finish. The back button stops both the indicator and the page load before
 * finishing.
 */
package com.tellera.inf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.http.activity.CommToolkit;

public class MapViewActivity extends TelleraActivity {
	
	private WebView mWV_other;
	public String id_ = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// initialize subviews and actions
		setContentView(R.layout.map_address_activity);
		
		// The intent must carry extras; a missing id_ gives null, and the URL then ends in the
		// text null.
		Bundle pagramsBundle = getIntent().getExtras();
		id_ = pagramsBundle.getString("id_");
		
		TextView titleView=(TextView)findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		titleView.setText("经销商地图");
		
		Button backButton=(Button)findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stopLoading();
				mWV_other.stopLoading();
				MapViewActivity.this.finish();
			}
		});
		
		mWV_other = (WebView)findViewById(R.id.wv_other_list);
		mWV_other.getSettings().setJavaScriptEnabled(true);
		mWV_other.getSettings().setUseWideViewPort(true);
		mWV_other.setWebViewClient(new MyWebViewClient());
		mWV_other.getSettings().setAllowFileAccess(true);
		mWV_other.setWebChromeClient(new MyWebChromeClient());
		
		// Example: an id_ of 42 is appended directly, giving addressUrl followed by 42.
		String url = CommToolkit.addressUrl + id_;
		Log.e("test", "map"+url);
		mWV_other.loadUrl(url);
		
		
	}
	
	@Override
	public void onLoginSuccess() {
		
	}
	public class MyWebViewClient extends WebViewClient {
		
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.e("url_url", url);

			// Returning true stops the WebView from loading the link itself, so links tapped
			// inside the map page are only logged and the page stays put.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.e("start_url", url);

			super.onPageStarted(view, url, favicon);
			// Each page start shows the loading indicator and onPageFinished hides it, so the two
			// pair per page load.
			startLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("finish_url", url);
			super.onPageFinished(view, url);

			stopLoading();
		}
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
					estimatedDatabaseSize, totalQuota, quotaUpdater);
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
				WebStorage.QuotaUpdater quotaUpdater) {
			super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the statistics service, as the image activity does.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
