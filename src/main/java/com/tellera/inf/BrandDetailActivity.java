/*
 * Shows the detail screen for one watch product, chosen by the "pid" string extra in the launching
 * intent. On creation it loads a server-rendered detail page into a WebView and requests the
 * product's structured data through an asynchronous CommTask. The reply handler fills a
 * BrandDetail, fills in the text and price views, sets the favourite button from the favor flag,
 * and starts a background thread that downloads the queued images into iconObject. The favourite
 * state lives in isloved, which the bottom-bar handler, onActivityResult and the task replies all
 * read or write. The isneed flag makes onResume fetch the data again once after a login screen
 * returns.
 */
package com.tellera.inf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.android.common.LocalToolkit;
import com.android.common.ParserPagramsForWebUrl;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.BrandDetail;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandDetailActivity extends TelleraActivity {
	public Button imageButon1;
	public Button imageButon2;
	public Button imageButon3;

	public LinearLayout imageLinearLayout;

	public TextView numberTextView;

	private Button loveButton, plButton;

	/**
	 * Read once in onCreate and put into every request URL and into the extras handed to child
	 * screens.
	 */
	public String pid = null;

	public WebView contentWbView = null;

	/**
	 * Replaced by a fresh object on every product-data reply (types 100 and 88); the gallery
	 * launchers and the image refresher read whichever object is current.
	 */
	public BrandDetail brandDetail = null;
	public ImageView largeImageView;
	public ImageView logoImageView;
	/**
	 * Filled by setBrandInf in the order logo, pictures 0 to 2, large image, and drained by
	 * updateIconRunnable in that order; entries are appended and never removed.
	 */
	public ArrayList<String> imgUrlArray = new ArrayList<String>();
	/**
	 * Used as a map from image URL to its downloaded Drawable; the download thread writes it and
	 * the posted UI runnable reads it.
	 */
	public JSONObject iconObject = new JSONObject();
	/**
	 * Mirrors the server's favourite flag; set from the favor field and inverted only after the
	 * server confirms a toggle.
	 */
	private boolean isloved = false;
	/**
	 * Set just before the login screen is launched and cleared by getFavor, so the refresh in
	 * onResume runs once per login attempt.
	 */
	private boolean isneed = false;
	private LoginUser loginUser;
	/**
	 * Created during field initialisation on the main thread, so runnables posted from the
	 * download thread run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private boolean isReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_detail_activity);

		// The title and the back button are looked up inside the included top bar, not the root
		// layout.
		TextView tvTitle = (TextView) findViewById(R.id.top_bar).findViewById(
				R.id.tv_top);

		tvTitle.setText("腕表详情");
		Button backButton = (Button) findViewById(R.id.top_bar).findViewById(
				R.id.bn_ret);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stopLoading();
				finish();
			}
		});
		plButton = (Button) findViewById(R.id.bar_pl);
		loveButton = (Button) findViewById(R.id.bar_love);
		plButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomBarAction(1);
			}
		});
		loveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomBarAction(2);
			}
		});

		imageLinearLayout = (LinearLayout) findViewById(R.id.imageLinearlayout);
		imageButon1 = (Button) findViewById(R.id.button1);
		imageButon2 = (Button) findViewById(R.id.button2);
		imageButon3 = (Button) findViewById(R.id.button3);
		imageLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showImageList();

			}
		});
		imageButon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showImageWithPage(0);

			}
		});
		imageButon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showImageWithPage(1);

			}
		});
		imageButon3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showImageWithPage(2);

			}
		});
		numberTextView = (TextView) findViewById(R.id.countTextView);
		// The gallery strip stays hidden until setBrandInf knows whether the product has pictures.
		imageLinearLayout.setVisibility(View.GONE);
		largeImageView = (ImageView) findViewById(R.id.imgview_bg);
		logoImageView = (ImageView) findViewById(R.id.imageView1);
		// The screen must be started with extras holding a "pid" string; otherwise getExtras()
		// returns null and this line throws.
		pid = this.getIntent().getExtras().getString("pid");
		contentWbView = (WebView) findViewById(R.id.wv_detail);
		contentWbView.getSettings().setJavaScriptEnabled(true);

		contentWbView.getSettings().setUseWideViewPort(true);
		// The custom client turns link clicks inside the page into screen launches (see
		// shouldOverrideUrlLoading).
		contentWbView.setWebViewClient(new MyWebViewClient());
		
		this.loadWebView();
		this.getBrandInf();
	}

	/**
	 * Copies every picture URL from picArray into a list; an entry that fails getString is logged
	 * and skipped. It starts the list screen with request code 1, whose result sends "loveBool"
	 * back to onActivityResult.
	 */
	public void showImageList() {
		ArrayList<String> picsArray = new ArrayList<String>();
		int length = brandDetail.picArray.length();
		for (int i = 0; i < length; i++) {
			try {
				picsArray.add(brandDetail.picArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent it = new Intent(this, PicsListActivity.class);
		Bundle mBundle = new Bundle();

		mBundle.putString("title", brandDetail.brandmodel);
		mBundle.putString("pid", pid);
		mBundle.putStringArrayList("pics", picsArray);
		mBundle.putBoolean("loveBool", isloved);
		it.putExtras(mBundle);
		this.startActivityForResult(it, 1);
	}

	/**
	 * Checks only the result code, never the request code. RESULT_OK (-1) from any child replaces
	 * isloved with its "loveBool" extra. Result code 90 reloads the WebView when "isreload" is
	 * true. The two codes differ, so at most one branch runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			isloved = data.getExtras().getBoolean("loveBool");
			Log.e("love_status", "test" + isloved);
			// Same mapping used everywhere: xh_h when favourited, xh otherwise.
			if (isloved) {
				loveButton.setBackgroundResource(R.drawable.xh_h);
			} else {
				loveButton.setBackgroundResource(R.drawable.xh);
			}

		}
		if(90==resultCode){
			isReload = data.getExtras().getBoolean("isreload");
			if(isReload){
				contentWbView.reload();
			}
		}

	}

	public void updateLoveStatus() {
	}

	/**
	 * Index 1 opens the comment screen with request code 11. Index 2 toggles the favourite, or
	 * opens login when no account is stored.
	 */
	public void bottomBarAction(int buttonIndex) {

		if (buttonIndex == 1) {
			Intent it = new Intent(this, BrandCommentActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("pid", pid);
			it.putExtras(mBundle);
			this.startActivityForResult(it,11);
		} else if (buttonIndex == 2) {
			try {
				// If the lookup throws, loginUser keeps whatever an earlier lookup stored.
				loginUser = DataSingleton.getInstance(getApplication())
						.getAccount(getApplication());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (loginUser != null) {
				CommTask task = new CommTask();
				String url = "";

				// Example: userid 7, userkey "k", pid "42" and not yet loved gives brandloveUrl +
				// "loginid/7/loginkey/k/id/42".
				if (isloved) {
					url
							+= CommToolkit.brandUnloveUrl
							+ "loginid/" + loginUser.userid + "/loginkey/"
									+ loginUser.userkey + "/id/" + pid;
				} else {
					url
							+= CommToolkit.brandloveUrl + "loginid/"
									+ loginUser.userid + "/loginkey/"
									+ loginUser.userkey + "/id/" + pid;
				}
				// Sent as location type 50. The button does not change here; the type-50 reply
				// flips isloved only after the server confirms. The reply handler stops the
				// loading indicator started next.
				task.commAsyncGet(getApplicationContext(), url, null, 50);
				startLoading();
			} else {

				// With no stored account, login opens with request code 2. isneed makes onResume
				// fetch the favourite state again when the user comes back.
				Intent it = new Intent(this, UserLoginActivity.class);
				Bundle mBundle = new Bundle();
				it.putExtras(mBundle);
				isneed = true;
				this.startActivityForResult(it, 2);
			}

		}
	}

	/**
	 * The page index matches the button: 0, 1 or 2. The screen is started without a result, so
	 * favourite changes made there are not reported back.
	 */
	public void showImageWithPage(int buttonIndex) {
		Intent it = new Intent(this, LargeHDImgListActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("selectedpage", buttonIndex);
		mBundle.putString("titleStr", brandDetail.brandmodel);
		mBundle.putString("productId", pid);
		it.putExtras(mBundle);
		this.startActivity(it);

	}

	/**
	 * The detail page is always requested with empty login segments, e.g. pid "42" gives
	 * productDetailUrl + "42/loginid//loginkey/". Any exception is swallowed and the WebView stays
	 * blank.
	 */
	public void loadWebView() {
		String url = "";
		try {
				url = CommToolkit.productDetailUrl + pid+"/loginid//loginkey/";
			contentWbView.loadUrl(url);
		} catch (Exception e) {

		}

	}

	/**
	 * Uses the overload that takes the base URL and the path separately, both as location type
	 * 100. A logged-out user gets the same empty-credential path that loadWebView uses.
	 */
	public void getBrandInf() {

		CommTask task = new CommTask();
		String baseurl = "";
		try {
			LoginUser user = DataSingleton
					.getInstance(getApplication())
					.getAccount(getApplication());
			if (user != null) {
				baseurl = pid + "/loginid/"
						+ user.userid + "/loginkey/"
						+ user.userkey;
				task.commAsyncGet(getApplication(), 100, CommToolkit.productBaseUrl, baseurl);
			} else {
				baseurl = pid+"/loginid//loginkey/";
				task.commAsyncGet(getApplication(), 100, CommToolkit.productBaseUrl, baseurl);
			}
		} catch (Exception e) {
		}
	}

	public void setBrandInf() {
		TextView brandName = (TextView) findViewById(R.id.editText1);
		brandName.setText(brandDetail.brandTitle);
		TextView brandModel = (TextView) findViewById(R.id.editText2);
		brandModel.setText(brandDetail.brandmodel);
		TextView rmbTextView = (TextView) findViewById(R.id.price1);
		TextView hkTextView = (TextView) findViewById(R.id.price2);
		TextView euroTextView = (TextView) findViewById(R.id.price3);
		rmbTextView.setText(brandDetail.price_rmb);
		// A price turns black only when it differs from the placeholder text; otherwise it keeps
		// the layout's default colour.
		if (!brandDetail.price_rmb.equalsIgnoreCase("暂无")) {
			rmbTextView.setTextColor(getResources().getColor(R.color.black));
		}
		hkTextView.setText(brandDetail.price_hk);
		if (!brandDetail.price_hk.equalsIgnoreCase("暂无")) {
			hkTextView.setTextColor(getResources().getColor(R.color.black));
		}
		// The third slot shows the euro price and falls back to the USA price when the euro value
		// is the placeholder. It is coloured black if either of the two holds a real value.
		if (brandDetail.price_euro.equalsIgnoreCase("暂无")) {
			euroTextView.setText(brandDetail.price_usa);

		} else {
			euroTextView.setText(brandDetail.price_euro);
		}

		if (!brandDetail.price_euro.equalsIgnoreCase("暂无")
				|| (!brandDetail.price_usa.equalsIgnoreCase("暂无"))) {
			euroTextView.setTextColor(getResources().getColor(R.color.black));
		}
		// The logo is queued first, so it is the first download attempted.
		if (brandDetail.logo.length() != 0) {
			imgUrlArray.add(brandDetail.logo);
		}
		if (brandDetail.picArray != null) {
			imageLinearLayout.setVisibility(View.VISIBLE);
			// num is the picture count shown in the counter. Example: 2 pictures gives "2", and
			// only buttons 1 and 2 are handled and queued.
			int num = 0;
			if (brandDetail.picArray != null) {
				if (brandDetail.picArray.length() != 0) {
					num = brandDetail.picArray.length();
				}
			}
			numberTextView.setText(String.valueOf(num));
			// All three buttons are hidden first, so a later reply with fewer pictures does not
			// leave earlier buttons showing.
			imageButon1.setVisibility(View.GONE);
			imageButon2.setVisibility(View.GONE);
			imageButon3.setVisibility(View.GONE);
			if (num >= 1) {
				imageButon1.setVisibility(View.VISIBLE);
				try {
					// A missing entry or a non-string value is swallowed; that URL is simply not
					// queued.
					imgUrlArray.add((String) brandDetail.picArray.get(0));
				} catch (Exception e) {
				}
			}

			if (num >= 2) {
				imageButon2.setVisibility(1);
				try {
					imgUrlArray.add((String) brandDetail.picArray.get(1));
				} catch (Exception e) {
				}
			}
			if (num >= 3) {
				imageButon3.setVisibility(2);
				try {
					imgUrlArray.add((String) brandDetail.picArray.get(2));
				} catch (Exception e) {
				}
			}
		} else {

			imageLinearLayout.setVisibility(View.GONE);
		}
		// The large image is queued last, after the gallery thumbnails.
		if (brandDetail.image.length() != 0) {
			imgUrlArray.add(brandDetail.image);
		}
		try {
			// Downloads run on their own thread, away from the UI thread; results come back
			// through mHandler.
			new Thread(new updateIconRunnable()).start();
		} catch (Exception e) {
		}
	}

	protected void onResume() {
		super.onResume();

		// Runs only after the login screen was launched from this activity; getFavor clears the
		// flag.
		if (isneed) {
			getFavor();
		}
		StatService.onResume(this);
    }
	
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
   }

	/**
	 * Builds the full URL itself and uses the two-argument request form. Its type-88 reply is
	 * handled exactly like the type-100 reply.
	 */
	public void getFavor() {
		isneed = false;
		try {
			loginUser = DataSingleton.getInstance(getApplication()).getAccount(
					getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "";
		if (loginUser != null) {
			url = CommToolkit.productBaseUrl + pid + "/loginid/"
					+ loginUser.userid + "/loginkey/" + loginUser.userkey;
		} else {
			url = CommToolkit.productBaseUrl + pid + "/loginid//loginkey/";
		}
		CommTask task = new CommTask();
		task.commAsyncGet(getApplicationContext(), url, null, 88);
	}

	@Override
	public void onLoginSuccess() {
	}

	// Location types: 100 product info, 50 favourite toggle, 88 reload after login
	private class CommTask extends CommToolkit {
		/**
		 * Every reply stops the loading indicator, including failures. Only msg.what == 1 is
		 * processed; other values are ignored, and true is returned for all messages.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			if (msg.what == 1) {
				if (this.getLocationType() == 100) {
					String res = msg.getData().getString("result");
					Log.e("res_____", res);
					// A parse failure is only logged; setBrandInf still runs on whatever fields
					// fillDataFromJSON managed to set.
					brandDetail = new BrandDetail();
					try {
						brandDetail.fillDataFromJSON(res);
					} catch (Exception e) {
						e.printStackTrace();
					}

					setBrandInf();
					// "1" marks as loved and "0" as not loved, each updating the button. "-1"
					// clears isloved but leaves the button as it was. Any other value changes
					// nothing.
					if (brandDetail.favor.equalsIgnoreCase("1")) {
						isloved = true;
						loveButton.setBackgroundResource(R.drawable.xh_h);
					} else if (brandDetail.favor.equalsIgnoreCase("0")) {
						isloved = false;

						loveButton.setBackgroundResource(R.drawable.xh);
					} else if (brandDetail.favor.equalsIgnoreCase("-1")) {
						isloved = false;
					}

				} else if (this.getLocationType() == 50) {
					String res = msg.getData().getString("result");
					JSONObject resobject;
					try {
						resobject = new JSONObject(res);
						// Only status "1" flips the state. Any other status shows a toast, while a
						// reply that is not valid JSON is only logged.
						if (resobject.optString("status").equalsIgnoreCase("1")) {
							if (isloved) {
								isloved = false;
								loveButton.setBackgroundResource(R.drawable.xh);
							} else {
								isloved = true;
								loveButton
										.setBackgroundResource(R.drawable.xh_h);
							}
						} else {
							Toast.makeText(getApplication(), "操作失败，请稍后再试",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (this.getLocationType() == 88) {
					// Same handling as type 100, used for the refresh after login.
					String res = msg.getData().getString("result");
					Log.e("res____请求成功", res);
					brandDetail = new BrandDetail();
					try {
						brandDetail.fillDataFromJSON(res);
					} catch (Exception e) {
						e.printStackTrace();
					}

					setBrandInf();
					if (brandDetail.favor.equalsIgnoreCase("1")) {
						isloved = true;
						loveButton.setBackgroundResource(R.drawable.xh_h);
					} else if (brandDetail.favor.equalsIgnoreCase("0")) {
						isloved = false;

						loveButton.setBackgroundResource(R.drawable.xh);
					} else if (brandDetail.favor.equalsIgnoreCase("-1")) {
						isloved = false;
					}

				}

			}
			return true;
		}
	}

	/**
	 * Downloads each queued URL in turn. After each success it stores the Drawable and posts r,
	 * which applies every image already in iconObject to its view. Example: queue [logo, p0,
	 * image]. The first post sets only the logo, the second sets the logo and button 1, and the
	 * third also sets the large image.
	 */
	private class updateIconRunnable implements Runnable {

		@Override
		public void run() {
			final Runnable r = new Runnable() {
				public void run() {
					int sizeUrl = 0;
					String url;
					// r reads brandDetail when it runs on the UI thread, not when it was created.
					if (brandDetail.picArray != null) {
						sizeUrl = brandDetail.picArray.length();
					}
					if (brandDetail.image != null) {
						if (!brandDetail.image.equals("")
								&& brandDetail.image.length() != 0) {
							if (iconObject.opt(brandDetail.image) != null) {
								largeImageView
										.setImageDrawable((Drawable) iconObject
												.opt(brandDetail.image));
							}
						}
					}
					if (brandDetail.logo != null) {
						if (!brandDetail.logo.equals("")
								&& brandDetail.logo.length() != 0) {
							if (iconObject.opt(brandDetail.logo) != null) {
								logoImageView
										.setImageDrawable((Drawable) iconObject
												.opt(brandDetail.logo));
							}
						}
					}

					// Only the first three pictures have buttons, matching the three queued in
					// setBrandInf.
					if (sizeUrl >= 1) {
						try {
							url = brandDetail.picArray.getString(0);
							if (iconObject.opt(url) != null) {
								imageButon1
										.setBackgroundDrawable((Drawable) iconObject
												.opt(url));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					if (sizeUrl >= 2) {
						try {
							url = brandDetail.picArray.getString(1);
							if (iconObject.opt(url) != null) {
								imageButon2
										.setBackgroundDrawable((Drawable) iconObject
												.opt(url));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (sizeUrl >= 3) {
						try {
							url = brandDetail.picArray.getString(2);
							if (iconObject.opt(url) != null) {
								imageButon3
										.setBackgroundDrawable((Drawable) iconObject
												.opt(url));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			};
			try {
				// A null Drawable just skips that URL. An exception from any download ends the
				// loop, so later URLs are not fetched.
				for (int pos = 0; pos < imgUrlArray.size(); pos++) {
					final String iconURL = imgUrlArray.get(pos);
					Drawable drawable = LocalToolkit
							.GetDrawableFromURL(iconURL);
					if (null != drawable) {
						iconObject.put(iconURL, drawable);
						mHandler.post(r);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public class MyWebViewClient extends WebViewClient {

	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {

		// Grants twice the estimated size, e.g. an estimate of 5 MB gives a quota of 10 MB.
		quotaUpdater.updateQuota(estimatedSize * 2);
		}
	

		/**
		 * Returns true for every URL, so the WebView never navigates by itself. A click acts only
		 * through the "action" value the parser extracts, and an unknown action does nothing.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {

				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);

				JSONObject obj = parserWebUrl.jsonObject;

				// Uses request code 11, the same as the comment button in the bottom bar.
				if (obj.optString("action").equalsIgnoreCase("comment")) {

					Intent it = new Intent(BrandDetailActivity.this,
							BrandCommentActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("pid", pid);
					it.putExtras(mBundle);
					startActivityForResult(it,11);
				}
				// Without an account this starts the same login flow as the favourite button. With
				// one, it opens the profile for the link's "uid".
				if (obj.optString("action").equalsIgnoreCase("user")) {
					loginUser = DataSingleton.getInstance(getApplication())
							.getAccount(getApplication());

					if (loginUser == null) {
						Intent it2 = new Intent(BrandDetailActivity.this,
								UserLoginActivity.class);
						isneed = true;
						Bundle mBundle2 = new Bundle();
						it2.putExtras(mBundle2);
						startActivityForResult(it2, 2);

					} else {

						String uidString = obj.optString("uid");

						Intent it2 = new Intent(BrandDetailActivity.this,
								OtherUserDetailActivity.class);
						Bundle mBundle2 = new Bundle();

						mBundle2.putString("curuserid", uidString);
						it2.putExtras(mBundle2);
						startActivity(it2);
					}

				}

				// Both comment actions pass the whole clicked URL as "pagram" and differ only in
				// the "type" extra.
				if (obj.optString("action").equalsIgnoreCase(
						"productCommentDetail")) {
					Intent it2 = new Intent(BrandDetailActivity.this,
							CustomWebActivity.class);
					Bundle mBundle2 = new Bundle();
					mBundle2.putString("pagram", url);
					mBundle2.putString("type", "commentDet");
					it2.putExtras(mBundle2);
					startActivity(it2);
				}
				if (obj.optString("action").equalsIgnoreCase("productComments")) {
					Intent it2 = new Intent(BrandDetailActivity.this,
							CustomWebActivity.class);
					Bundle mBundle2 = new Bundle();
					mBundle2.putString("pagram", url);
					mBundle2.putString("type", "allcomments");
					it2.putExtras(mBundle2);
					startActivity(it2);
				}
				if (obj.optString("action").equalsIgnoreCase("shopList")) {
					Intent it2 = new Intent(BrandDetailActivity.this,
							ShopListActivity.class);
					Bundle mBundle2 = new Bundle();

					mBundle2.putString("bid", obj.optString("bid"));
					// The shop-brand name arrives URL-encoded and is decoded as UTF-8; a decode
					// failure lands in the generic catch and nothing opens.
					mBundle2.putString("bname", URLDecoder.decode(obj.optString("bname"), "utf-8"));
					it2.putExtras(mBundle2);
					startActivity(it2);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (true);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start shows the loading indicator, and onPageFinished hides it.
			Log.e("start_url", url);

			super.onPageStarted(view, url, favicon);
			startLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("finish_url", url);
			super.onPageFinished(view, url);
			stopLoading();
		}

	}
}
