/*
 * Shows one news article in a WebView and turns link clicks inside the page into app actions. The
 * article URL and content id come from the launching intent, and the page loads once in onCreate.
 * MyWebViewClient intercepts each navigation and parses the clicked URL into JSON. Depending on
 * its "action", it opens the comment screen, the full comment list, an external browser or a user
 * page. Both comment entry points start NewsCommentsActivity for a result, and onActivityResult
 * reloads the page when that screen reports a posted comment.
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

import com.android.common.DataSingleton;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;
import com.android.common.ParserPagramsForWebUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *      WEB activity for news  
 */
public class NewsDetailActivity extends TelleraActivity{
	/**
	 * Article address and id, read once from the intent extras; contentid is what the bottom
	 * comment button passes on.
	 */
	public String url = null;
	public String contentid = null;
	private Button backButton;
	private TextView barTitleView;
	private WebView contentWebView;
	private Button pinglunButton;
	/**
	 * Last "isreload" flag returned by the comment screen.
	 */
	private boolean isReload = false;
	private LoginUser user;
	
	@Override
	public void onLoginSuccess() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_detail_activity);
		
		//get intent pragrams
		Bundle pagramsBundle = getIntent().getExtras();
		url = pagramsBundle.getString("url");
		contentid = pagramsBundle.getString("contentid");

		// back button click listener
		backButton = (Button) findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Stops the indicator and any page still loading before finishing.
				NewsDetailActivity.this.stopLoading();
				contentWebView.stopLoading();
				NewsDetailActivity.this.finish();
			}
		});
		
		// set bar title
		barTitleView = (TextView) findViewById(R.id.tv_top).findViewById(R.id.tv_top);
		barTitleView.setText("腕表资讯");
		
		// config web view
		contentWebView = (WebView) findViewById(R.id.wv_content);
		// Enables JavaScript for the article page; the navigations it starts go through
		// MyWebViewClient.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.setWebViewClient(new MyWebViewClient());	
		
		// comment button click listener
		pinglunButton = (Button)findViewById(R.id.bn_pl);
		pinglunButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Log.e("pinglunButton", "评论");
				Intent it = new Intent(NewsDetailActivity.this, NewsCommentsActivity.class);
				Bundle mBundle = new Bundle();    
				mBundle.putString("id", contentid);      
				it.putExtras(mBundle);
				// Request code 18; onActivityResult acts on result code 50 alone and does not
				// check this value.
				NewsDetailActivity.this.startActivityForResult(it,18);				
			}
		});
		
		// An empty url leaves the WebView blank.
		if (url.length() != 0) {
			contentWebView.loadUrl(url);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 50 comes from NewsCommentsActivity both on its back button and after a successful
		// post. Only a true "isreload" triggers a reload, so backing out without posting leaves
		// the page as it is.
		if (resultCode == 50) {
			isReload = data.getExtras().getBoolean("isreload");
		if (isReload) {
			contentWebView.reload();
		}			
		}
	}
	
	public class MyWebViewClient extends WebViewClient{
		
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
		// Grants twice the estimated size; for example, an estimate of 1 MB yields a 2 MB quota.
		quotaUpdater.updateQuota(estimatedSize * 2);
		}
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("url_url", url);
			try { 
				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				JSONObject obj = parserWebUrl.jsonObject;
				// optString gives an empty string when "action" is absent, so no comparison below
				// throws and no branch matches.
				String type = obj.optString("action");
				//评论
				if (type.equalsIgnoreCase("toComment")) {
					Intent it = new Intent(NewsDetailActivity.this, NewsCommentsActivity.class);
					Bundle mBundle = new Bundle();    
					// Uses the content id carried in the link, not the contentid field.
					mBundle.putString("id", obj.optString("contentid"));   
					it.putExtras(mBundle);
					NewsDetailActivity.this.startActivityForResult(it,18);	
				}
				//全部评论
				if (type.equalsIgnoreCase("allComment")) {
					Intent it = new Intent(NewsDetailActivity.this,CustomWebActivity.class);
					Bundle mBundle = new Bundle();    
					// The whole clicked URL is handed on unparsed for the comment list page.
					mBundle.putString("pagram", url);   
					mBundle.putString("type", "newsallcomments");   
					it.putExtras(mBundle);
					NewsDetailActivity.this.startActivity(it);
				}				
				//在浏览器中打开
				if (type.equalsIgnoreCase("toBrowser")) {
					String browerUrl = obj.optString("url");
					// Opens the link's "url" value in whatever app handles ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browerUrl));
					startActivity(intent); 
				}				
				//跳转到个人中心
				if (type.equalsIgnoreCase("toUserCenter")) {
					try {
						// If the account lookup throws, user keeps its value from an earlier
						// click.
						user = DataSingleton.getInstance(getApplication()).getAccount(getApplication());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (user  != null) {
						Intent it = new Intent(NewsDetailActivity.this, OtherUserDetailActivity.class);
						Bundle mBundle = new Bundle();    
						// The "user_id" from the link becomes the curuserid extra that
						// OtherUserDetailActivity reads.
						mBundle.putString("curuserid", obj.optString("user_id"));      
						it.putExtras(mBundle);
						NewsDetailActivity.this.startActivity(it);					
					}else {
						//登录
						Intent intent = new Intent(NewsDetailActivity.this, UserLoginActivity.class);
						startActivity(intent);
					}					
				}
			} catch (JSONException e1) {
				// A parse failure is only logged; the method still returns true, so the click is
				// dropped.
				e1.printStackTrace();
			}			
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("start_url", url);
			super.onPageStarted(view, url, favicon);
		    // Each page start shows the indicator, and onPageFinished hides it again.
		    startLoading();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("finish_url", url);
			super.onPageFinished(view, url);
		    stopLoading();
		}
		
	}
	//baidu statics start method
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	//baidu statics end method

}
