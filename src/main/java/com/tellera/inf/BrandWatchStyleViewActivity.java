/*
 * Shows a list of watch styles in a WebView and opens a product detail screen when a product link
 * is tapped. The list is built from extras passed by the brand and series screens. onCreate reads
 * title and type, plus whichever of sid, bid and lid were sent, and picks the URL form from type.
 * MyWebViewClient parses each tapped link into a JSONObject and acts only on links whose "type" is
 * "product".
 */
package com.tellera.inf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.android.common.ParserPagramsForWebUrl;
import com.http.activity.CommToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandWatchStyleViewActivity extends TelleraActivity {

	/**
	 * Stays null when the launching intent omits the key. The brand screen sends sid and bid; the
	 * series screen sends sid and lid.
	 */
	public String sid = null;
	public String title = null;
	public String bid = null;
	public String lid = null;
	public String type = null;
	private WebView mWV_other;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_watch_style_activity);
		// Extras with "title" and "type" are required; a missing "type" leaves type null, and the
		// comparison below throws.
		Bundle pagramsBundle = getIntent().getExtras();
		title = pagramsBundle.getString("title");
		type = pagramsBundle.getString("type");
		if (pagramsBundle.containsKey("sid")) {
			sid = pagramsBundle.getString("sid");
		}
		if (pagramsBundle.containsKey("bid")) {
			bid = pagramsBundle.getString("bid");
		}
		if (pagramsBundle.containsKey("lid")) {
			lid = pagramsBundle.getString("lid");
		}

		mWV_other = (WebView) findViewById(R.id.wv_other_list);
		mWV_other.getSettings().setJavaScriptEnabled(true);
		mWV_other.getSettings().setUseWideViewPort(true);
		mWV_other.setWebViewClient(new MyWebViewClient());

		TextView titleView = (TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		titleView.setText(title);
		
		Button backButton = (Button) findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// For type "1", bid "12", sid "7" and title "Classic" load productBigListUrl +
		// "12/sid/7/title/Classic". The title is inserted as received, already URL-decoded by the
		// brand screen.
		if (type.equalsIgnoreCase("1")) {
			String url = CommToolkit.productBigListUrl + bid + "/sid/" + sid + "/title/" + title;
			Log.e("type___1", url);
			mWV_other.loadUrl(url);
		} else if (type.equalsIgnoreCase("2")) {
			// sid arrives as "" when the series link had none, because the caller uses optString.
			// Empty is therefore treated like absent, and the "/sid/" part is dropped. Any type
			// other than "1" or "2" loads nothing.
			if (sid == null || sid.length() == 0) {
				String url = CommToolkit.productLastListUrl + lid;
				mWV_other.loadUrl(url);
				Log.e("type___22", url + lid);
			} else {
				String url = CommToolkit.productLastListUrl + lid + "/sid/" + sid;
				mWV_other.loadUrl(url);
				Log.e("type___21", url);
			}
		}
	}

	public class MyWebViewClient extends WebViewClient {
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Always returns true, so tapped links never load in this WebView; only a "product" link
		 * does anything, opening BrandDetailActivity with its pid. For a link without "type", opt
		 * returns null and equals throws, which the last catch absorbs.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 Log.e("url_url", url);
			ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
			try {
				parserWebUrl.parserPagrms(url);
				JSONObject obj = parserWebUrl.jsonObject;
				if (obj.opt("type").equals("product")) {
					Intent it = new Intent(BrandWatchStyleViewActivity.this,BrandDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("pid", obj.optString("pid"));
					it.putExtras(mBundle);
					BrandWatchStyleViewActivity.this.startActivity(it);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}

			return true;
		}

		/**
		 * startLoading here and stopLoading in onPageFinished bracket each page load.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("start_url", url);
			super.onPageStarted(view, url, favicon);
			startLoading();
		}

		public void onPageFinished(WebView view, String url) {
			Log.e("finish_url", url);
			super.onPageFinished(view, url);
			stopLoading();
		}
	}

	public void onLoginSuccess() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause so this screen's visits are timed.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
