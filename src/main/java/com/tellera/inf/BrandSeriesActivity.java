/*
 * Shows a brand's pages in one WebView behind four tab buttons, and turns taps on links inside
 * those pages into app screens. onCreate reads the brand id and name from the launching intent,
 * wires the tabs and selects tab 1. buttonSelected highlights a tab, and loadContentForView loads
 * that tab's server page. The tab last chosen is kept in buttonTypeInt, which MyWebViewClient
 * reads to decide what a tapped link means: a series or small-series screen, a product detail, the
 * dialer or a map. ParserPagramsForWebUrl turns each link URL into a JSONObject before any branch
 * reads it.
 */
package com.tellera.inf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandSeriesActivity extends TelleraActivity {

	/**
	 * Tab whose page is loaded, 1 to 4. loadContentForView sets it before each load, and
	 * shouldOverrideUrlLoading reads it to pick how links are handled.
	 */
	public int buttonTypeInt = 1;
	public String brandid = null;
	public String brandName = null;
	private WebView mWV_other;
	private Button bn1;
	private Button bn2;
	private Button bn3;
	private Button bn4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_series_activity);

		// The intent must carry extras with "brandid" and "brandname". With no extras, getExtras
		// returns null and the next line throws. brandid is appended to every tab URL.
		Bundle pagramsBundle = getIntent().getExtras();
		brandid = pagramsBundle.getString("brandid");
		brandName = pagramsBundle.getString("brandname");
		mWV_other = (WebView) findViewById(R.id.wv_other_list);
		mWV_other.getSettings().setJavaScriptEnabled(true);
		mWV_other.getSettings().setUseWideViewPort(true);
		// Taps on links are routed to MyWebViewClient, which decides per tab what they open.
		mWV_other.setWebViewClient(new MyWebViewClient());

		TextView titleView = (TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		titleView.setText(brandName);
		
		Button backButton = (Button) findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This matches the startLoading call in onPageStarted. It runs here because a page
				// closed mid-load may never reach onPageFinished.
				stopLoading();
				mWV_other.stopLoading();
				finish();
			}
		});
		bn1 = (Button) findViewById(R.id.button1);
		bn2 = (Button) findViewById(R.id.button2);
		bn3 = (Button) findViewById(R.id.button3);
		bn4 = (Button) findViewById(R.id.button4);

		bn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buttonSelected(1);

			}
		});
		bn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buttonSelected(2);

			}
		});
		bn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				buttonSelected(3);

			}
		});
		bn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				buttonSelected(4);
			}
		});
		// Selecting tab 1 here is what loads the first page; until then the WebView is empty.
		buttonSelected(1);
	}

	/**
	 * Resets all four backgrounds before highlighting one, so for types 1 to 4 exactly one tab
	 * looks selected. Any other value leaves none highlighted but still reaches
	 * loadContentForView.
	 */
	private void buttonSelected(int type) {
		bn1.setBackgroundResource(R.color.hidecolor);
		bn2.setBackgroundResource(R.color.hidecolor);
		bn3.setBackgroundResource(R.color.hidecolor);
		bn4.setBackgroundResource(R.color.hidecolor);
		if (type == 1) {
			bn1.setBackgroundResource(R.drawable.btn_select);
		}
		if (type == 2) {
			bn2.setBackgroundResource(R.drawable.btn_select);
		}
		if (type == 3) {
			bn3.setBackgroundResource(R.drawable.btn_select);
		}
		if (type == 4) {
			bn4.setBackgroundResource(R.drawable.btn_select);

		}

		loadContentForView(type);
	}

	private void loadContentForView(int type) {
		// Stored before loading, so a link tapped on the new page is read under the new tab's
		// rules. Each URL is a CommToolkit base with brandid appended; for example, brandid "12"
		// on tab 1 loads seriesListUrl + "12". A type outside 1 to 4 loads nothing.
		buttonTypeInt = type;
		if (type == 1) {
			String url = CommToolkit.seriesListUrl + brandid;
			mWV_other.loadUrl(url);
		}
		if (type == 2) {// 大表
			String url = CommToolkit.productBigListUrl + brandid;
			mWV_other.loadUrl(url);
		}
		if (type == 3) {
			String url = CommToolkit.shopListUrl + brandid;
			mWV_other.loadUrl(url);
		}
		if (type == 4) {
			String url = CommToolkit.brand_introduction_url + brandid;
			mWV_other.loadUrl(url);
		}
	}

	public class MyWebViewClient extends WebViewClient {
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Returns true on every path, so the WebView never follows a tapped link itself; a tap
		 * only starts the screen chosen here, or does nothing. For a link whose parameters lack a
		 * key read with opt, opt returns null and the following equals throws, which the last
		 * catch absorbs.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {
				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				JSONObject obj = parserWebUrl.jsonObject;

				// The log on the next line already calls equals on opt("nolittle"), so a link
				// without that key ends here through the outer catch. Only the string values "1"
				// and "0" match; a numeric value would not.
				if (buttonTypeInt == 1) {
					 Log.e("type__type", "result"+obj.opt("nolittle").equals("1"));
					if (obj.opt("nolittle").equals("1")) { // 无小表型
						String titleName = URLDecoder.decode(obj.optString("title"),"utf-8");
						Intent it = new Intent(BrandSeriesActivity.this, BrandWatchStyleViewActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("sid", obj.optString("sid"));
						mBundle.putString("bid", obj.optString("bid"));
						mBundle.putString("title", titleName);
						// Type "1" tells BrandWatchStyleViewActivity to build its URL from bid,
						// sid and title.
						mBundle.putString("type", "1");
						it.putExtras(mBundle);
						BrandSeriesActivity.this.startActivity(it);
					}
					if (obj.opt("nolittle").equals("0")) {// 大表有小表型的点击情况
						Intent it = new Intent(BrandSeriesActivity.this, BrandSmallSeriesActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("sid", obj.optString("sid"));
						mBundle.putString("intro", obj.optString("intro"));
						// brandid comes from this activity, not from the link, so the series
						// screen builds its list and shop URLs for the same brand.
						mBundle.putString("brandid", brandid);
						mBundle.putString("seriesid", obj.optString("sid"));
						// Unlike optString, getString throws JSONException when "title" is
						// missing; the catch below prints it and no screen opens.
						String otherStr = URLDecoder.decode(obj.getString("title"),"utf-8");
						mBundle.putString("title", otherStr);

						it.putExtras(mBundle);
						BrandSeriesActivity.this.startActivity(it);
					}

				} else if (buttonTypeInt == 2) {
					Log.e("type", "test" + buttonTypeInt+obj.opt("type").equals("product")+obj.optString("pid"));
					// Only links whose "type" is "product" open BrandDetailActivity with the
					// link's pid; other tab-2 links do nothing.
					if (obj.opt("type").equals("product")) {
						Intent it = new Intent(BrandSeriesActivity.this, BrandDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("pid", obj.optString("pid"));
						it.putExtras(mBundle);
						BrandSeriesActivity.this.startActivity(it);
					}

				} else if (buttonTypeInt == 3) {
					// Keys are checked in the order names() returns them, and the first "tel" or
					// "id" match, ignoring case, decides what opens. A link with no keys makes
					// names() null, and this catch ends the loop with nothing opened.
					try {

						/* tel 时拨打电话，id 时打开地图 */
						for (int i = 0; i < obj.names().length(); i++) {

							String key = (String) obj.names().get(i);
							if (key.equalsIgnoreCase("tel")) {
								// Strips "+" and "-" before dialing, e.g. "+86-10-1234" dials
								// "tel:86101234". Surrounding spaces stay.
								String newStr = obj.optString("tel").replace("+", "").replace("-", "");
								Log.e("店铺___电话", newStr);
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still places the call.
								Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + newStr));
								BrandSeriesActivity.this.startActivity(it);
								return true;
							}
							if (key.equalsIgnoreCase("id")) {
								// The map screen receives the link's id under the key "id_".
								Intent it = new Intent(BrandSeriesActivity.this, MapViewActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putString("id_", obj.optString("id"));
								it.putExtras(mBundle);
								BrandSeriesActivity.this.startActivity(it);
								return true;
							}
						}
					} catch (Exception e) {

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}

			return true;
		}

		/**
		 * Each page load is bracketed by startLoading here and stopLoading in onPageFinished.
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
		// Kept paired with StatService.onPause so the stats library can time visits to this
		// screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
