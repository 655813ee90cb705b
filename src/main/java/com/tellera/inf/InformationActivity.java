/*
 * Shows the news tab: a gallery of focus pictures above a WebView holding the news list page.
 * onCreate loads the page and sends the focus-picture request, whose reply CommTask.handleMessage
 * parses into the adapter. A background thread then downloads each picture in turn and posts
 * redraws back through mHandler. A tap on a gallery item or on any link in the page goes through
 * openNews, which starts NewsDetailActivity with "url" and "contentid" extras. The request and the
 * page's own load callbacks all start and stop the same loading indicator.
 */
package com.tellera.inf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.LocalToolkit;
import com.android.common.ParserPagramsForWebUrl;
import com.baidu.mobstat.StatService;
import com.http.activity.CommToolkit;
import com.selvador.interfaces.FocusPicType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news tab: focus pictures in a gallery above the news list page. A tap on either opens the
 * news item in NewsDetailActivity.
 */
public class InformationActivity extends TelleraActivity implements
		AdapterView.OnItemClickListener {
	private Gallery gallery;
	private WebView newsWebView;
	private FocusPicAdapter adapter;
	/**
	 * Created during field initialisation on the UI thread, so runnables posted from the download
	 * thread run notifyDataSetChanged on the UI thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_activity);

		TextView titleView = (TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		titleView.setText("腕表资讯");

		adapter = new FocusPicAdapter(this);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(this);

		newsWebView = (WebView) findViewById(R.id.wv_zixun_list);
		newsWebView.getSettings().setJavaScriptEnabled(true);
		newsWebView.getSettings().setUseWideViewPort(true);
		newsWebView.setWebViewClient(new MyWebViewClient());
		newsWebView.loadUrl(CommToolkit.zixunweburl);

		startLoading();
		CommTask task = new CommTask();
		// The reply to this request is handled in CommTask.handleMessage below, which ends the
		// loading started just above.
		task.commAsyncGet(getApplicationContext(), 100, CommToolkit.focusImgUrl, "");
	}

	@Override
	public void onLoginSuccess() {

	}

	/**
	 * Both the gallery and the page's links end here. A link without one of the values passes an
	 * empty string, because optString gives "" for a missing key.
	 */
	private void openNews(String url, String contentid) {
		Intent it = new Intent(this, NewsDetailActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("url", url);
		mBundle.putString("contentid", contentid);
		it.putExtras(mBundle);
		startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Gallery positions map straight to adapter items, since the gallery has no header rows.
		FocusPicType item = adapter.getItem(position);
		openNews(item.url, item.idPic);
	}

	/**
	 * Resource 0 is never inflated because getView is overridden. Each call inflates a fresh view
	 * without reusing convertView, and shows logo_bg until that item's picture has been
	 * downloaded.
	 */
	private class FocusPicAdapter extends ArrayAdapter<FocusPicType> {
		public FocusPicAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.focus_pic_imageview, parent, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.focuspicimageview);
			Drawable drawable = getItem(position).imgDrawable;
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			} else {
				imageView.setImageResource(R.drawable.logo_bg);
			}
			return view;
		}
	}

	/**
	 * Loads the focus pictures one after another off the UI thread; each shows as it arrives.
	 */
	private class updateIconRunnable implements Runnable {
		@Override
		public void run() {
			// Posted after each successful download, so pictures appear one by one. The same
			// Runnable may be queued several times, which only redraws again.
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			};
			// Downloads run one after another on this thread. A failed one leaves imgDrawable
			// null, so getView keeps the logo and no redraw is posted for that item.
			for (int pos = 0; pos < adapter.getCount(); pos++) {
				FocusPicType item = adapter.getItem(pos);
				item.imgDrawable = LocalToolkit.GetDrawableFromURL(item.img);
				if (item.imgDrawable != null)
					mHandler.post(r);
			}
		}
	}

	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			// The loading indicator is stopped whatever the reply.
			stopLoading();
			// Only what == 1 is parsed, taking the JSON array from the message data's "result"
			// string. Any other value only stops the loading.
			if (msg.what == 1) {
				try {
					JSONArray jsonArray = new JSONArray(msg.getData().getString("result"));
					for (int i = 0; i < jsonArray.length(); i++) {
						FocusPicType item = new FocusPicType();
						// A malformed item throws here and ends the loop. Items added before it
						// stay in the adapter, but the download thread below is then never
						// started.
						item.fillDataFromJSON(jsonArray.getJSONObject(i));
						adapter.add(item);
					}
					// Started only after every item has been added, so the thread loops over the
					// full list.
					new Thread(new updateIconRunnable()).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * Returning true for every link keeps the list page where it is and opens the item instead.
	 * For example, a link ending "?url=x&contentid=2" opens NewsDetailActivity with url "x" and
	 * contentid "2". The values are passed on undecoded.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				JSONObject obj = parserWebUrl.jsonObject;
				openNews(obj.optString("url"), obj.optString("contentid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Page loads share the loading indicator with the focus-picture request, so whichever
			// finishes first hides it.
			startLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopLoading();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the statistics library sees every resume
		// matched by a pause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
