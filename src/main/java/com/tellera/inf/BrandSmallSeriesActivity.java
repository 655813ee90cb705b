/*
 * Shows one series of a brand in a WebView behind four tabs, using the same tab-and-link flow as
 * the brand screen. onCreate reads the series id, intro flag, title and brand id from the intent,
 * hides the fourth tab when the intro flag is "0", and selects tab 1. loadContentForView builds
 * each tab's URL from seriesId, brandId or intro_id and records the tab in buttonTypeInt.
 * MyWebViewClient reads that field to turn a tapped link, parsed into a JSONObject, into a style
 * list, a product detail, the dialer or a map.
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

public class BrandSmallSeriesActivity extends TelleraActivity {

	/**
	 * Current tab, 1 to 4. It is written before each load and read when a link is tapped.
	 */
	public int buttonTypeInt = 1;
	/**
	 * intro_id and seriesId are both filled from the "sid" extra, so they hold the same value.
	 * intro_id feeds the tab-4 URL, and seriesId feeds the tab-1 and tab-2 URLs.
	 */
	public String intro_id = null;
	public String isHaveIntro = null;
	public String loadUrl = null;
	public String titleName = null;
	public String seriesId = null;
	public String brandId = null;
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
		// Requires extras with "sid", "intro", "title" and "brandid". "intro" in particular must
		// be present, because isHaveIntro is dereferenced below.
		Bundle pagramsBundle = getIntent().getExtras();
		intro_id = pagramsBundle.getString("sid");
		isHaveIntro = pagramsBundle.getString("intro");
		titleName = pagramsBundle.getString("title");
		seriesId = pagramsBundle.getString("sid");
		brandId = pagramsBundle.getString("brandid");

		mWV_other = (WebView) findViewById(R.id.wv_other_list);
		mWV_other.getSettings().setJavaScriptEnabled(true);
		mWV_other.getSettings().setUseWideViewPort(true);
		mWV_other.setWebViewClient(new MyWebViewClient());

		TextView titleView = (TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		titleView.setText(titleName);
		
		Button backButton = (Button) findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				stopLoading();
				mWV_other.stopLoading();
				finish();
			}
		});
		bn1 = (Button) findViewById(R.id.button1);
		bn2 = (Button) findViewById(R.id.button2);
		bn3 = (Button) findViewById(R.id.button3);
		bn4 = (Button) findViewById(R.id.button4);
		// An intro flag of "0" hides tab 4, so its intro page cannot be selected; any other value
		// keeps the tab.
		if (isHaveIntro.equalsIgnoreCase("0")) {
			bn4.setVisibility(View.GONE);
		}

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
		// Loads the first tab's page; nothing is shown before this call.
		buttonSelected(1);
	}

	/**
	 * The other buttons are reset first, so for types 1 to 4 exactly one of the four buttons gets
	 * the selected background.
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
		// For example, seriesId "7" and brandId "12" make tab 1 load littleListUrl + "7/bid/12".
		// Tab 3 uses the same shop-list base as the brand screen, keyed by brand.
		buttonTypeInt = type;
		if (type == 1) {
			String url = CommToolkit.littleListUrl + seriesId + "/bid/" + brandId;
			mWV_other.loadUrl(url);
		}
		if (type == 2) {
			String url = CommToolkit.productLittleListUrl + seriesId;
			mWV_other.loadUrl(url);
		}
		if (type == 3) {
			String url = CommToolkit.shopListUrl + brandId;
			mWV_other.loadUrl(url);
		}
		if (type == 4) {
			String url = CommToolkit.brand_series_url + intro_id;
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
		 * Returns true on every path, so the WebView never navigates on its own; a tap only starts
		 * another screen or does nothing. On tab 1 every link opens BrandWatchStyleViewActivity,
		 * without checking the link's content.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 Log.e("url_url", url);
			try {
				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				JSONObject obj = parserWebUrl.jsonObject;

				if (buttonTypeInt == 1) {
					String titlename = URLDecoder.decode(obj.optString("title"), "utf-8");
					Intent it = new Intent(BrandSmallSeriesActivity.this, BrandWatchStyleViewActivity.class);
					Bundle mBundle = new Bundle();
					// Type "2" makes BrandWatchStyleViewActivity build its URL from lid, plus sid
					// when sid is non-empty. optString gives "" for a missing sid, and that screen
					// treats "" like no sid.
					mBundle.putString("type", "2");
					mBundle.putString("title", titlename);
					mBundle.putString("sid", obj.optString("sid"));
					mBundle.putString("lid", obj.optString("lid"));
					it.putExtras(mBundle);
					BrandSmallSeriesActivity.this.startActivity(it);

				} else if (buttonTypeInt == 2) {
					// For a link without "type", opt returns null and equals throws, so the final
					// catch ends the handler with nothing opened.
					if (obj.opt("type").equals("product")) {
						Intent it = new Intent(BrandSmallSeriesActivity.this, BrandDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("pid", obj.optString("pid"));
						it.putExtras(mBundle);
						BrandSmallSeriesActivity.this.startActivity(it);
					}

				} else if (buttonTypeInt == 3) {
					// The first key equal to "tel" or "id", ignoring case, decides what opens;
					// keys are taken in names() order. An empty object makes names() null, which
					// this catch absorbs.
					try {

						/* tel 时拨打电话，id 时打开地图 */
						for (int i = 0; i < obj.names().length(); i++) {

							String key = (String) obj.names().get(i);
							if (key.equalsIgnoreCase("tel")) {
								// Strips "+" and "-" before dialing; surrounding spaces stay.
								String newStr = obj.optString("tel").replace("+", "").replace("-", "");
								Log.e("店铺___电话", newStr);
								// ACTION_DIAL puts the number in the dialer without calling it.
								Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + newStr));
								BrandSmallSeriesActivity.this.startActivity(it);
								return true;
							}
							if (key.equalsIgnoreCase("id")) {
								// The map screen gets the link's id under the key "id_".
								Intent it = new Intent(BrandSmallSeriesActivity.this, MapViewActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putString("id_", obj.optString("id"));
								it.putExtras(mBundle);
								BrandSmallSeriesActivity.this.startActivity(it);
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
		 * Each page start shows the loading state, and the matching finish clears it; the back
		 * button also clears it in case the finish never comes.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startLoading();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopLoading();
		}
	}

	public void onLoginSuccess() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause so the stats library can time this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
