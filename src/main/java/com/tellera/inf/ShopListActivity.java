/*
 * Shows the shop list for the brand passed as "bid", titled with "bname", in a WebView with
 * JavaScript on. Link taps never navigate the page. Instead, MyWebViewClient parses each URL's
 * parameters into JSON, turning an "id" into a MapViewActivity launch and a "tel" into a dialer
 * intent.
 */
package com.tellera.inf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.ParserPagramsForWebUrl;
import com.baidu.mobstat.StatService;
import com.http.activity.CommToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends TelleraActivity {
	private WebView mWebView;
	private TextView mTextView;
private String bidString;
private String bname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_list_activity);
		mWebView=(WebView) findViewById(R.id.wv_shop_list);
		mTextView=(TextView) findViewById(R.id.tv_top);
		setBackAction();
		Bundle mBundle=getIntent().getExtras();
		bidString=mBundle.getString("bid");
		bname=mBundle.getString("bname");
		mTextView.setText(bname+"店铺大全");
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		// The bid is appended as-is to the base shop list URL.
		String url=CommToolkit.shopListUrl+bidString;
		mWebView.loadUrl(url);
	}
	public void setBackAction() {
		Button mbButton=(Button) findViewById(R.id.bn_ret);
		mbButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
@Override
public void onLoginSuccess() {
	
}
@Override
protected void onResume() {
	super.onResume();
	StatService.onResume(this);
}
@Override
public void onPause() {
	super.onPause();
	StatService.onPause(this);
}

public class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		JSONObject obj;
		ParserPagramsForWebUrl parserWebUrl=new ParserPagramsForWebUrl();
		try {
			parserWebUrl.parserPagrms(url);
			obj = parserWebUrl.jsonObject;
			if (obj.has("id")) {
				Intent it = new Intent(ShopListActivity.this,MapViewActivity.class);
				Bundle mBundle=new Bundle();
				// The map screen receives the shop id under the key "id_".
				mBundle.putString("id_", obj.optString("id"));
				it.putExtras(mBundle);
				startActivity(it);
				Log.e("店铺___地图", obj.toString());
			}
			// Not an else branch: a URL carrying both id and tel opens the map and then the
			// dialer.
			if (obj.has("tel")) {
				// Removes "+" and "-" so that, for example, "+86-10-1234" becomes "tel:86101234".
				String str=obj.optString("tel").replace("+", "");
				String newStr="tel:"+str.replace("-", "");
				Log.e("店铺___电话", newStr);
				Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(newStr)); 	
				startActivity(it);                                                      
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
return true;
	}
	
	
}
}
