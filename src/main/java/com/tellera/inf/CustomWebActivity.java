/*
 * Shows a comment page in a WebView, chosen by the "type" and "pagram" intent extras, and turns
 * taps on that page into native screens. onCreate picks one of two layouts by type, wires the back
 * button and WebView, then calls loaWebViewContent. That method parses pagram into pagramObj and
 * builds the page URL from it and the stored account. MyWebViewClient intercepts every link,
 * parses it the same way and routes its "action" to the reply, profile or login screens. A reply
 * that returns isreload=true makes onActivityResult reload the page.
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

import com.android.common.DataSingleton;
import com.android.common.ParserPagramsForWebUrl;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebActivity extends TelleraActivity {

	public WebView contentWebView;
	public Button backButton;
	public TextView titleView;
	public String pagramString;
	public String webTypeStr;
	public JSONObject pagramObj;
	public String  idString;
	private Button comButton;// 我要点评按钮
	private boolean isReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle pagramsBundle = getIntent().getExtras();
		// Both extras must be present, because webTypeStr is compared without a null check here
		// and in MyWebViewClient.
		pagramString = pagramsBundle.getString("pagram");
		webTypeStr = pagramsBundle.getString("type");
		// The comparison ignores case, so this layout is used for the same "allcomments" type that
		// later selects the product comment-list URL.
		if(webTypeStr.equalsIgnoreCase("allComments")){
			setContentView(R.layout.brand_comments_activity);
			backButton = (Button) findViewById(R.id.suggest_back_button);
			titleView = (TextView) findViewById(R.id.suggest_title_text);
			contentWebView = (WebView) findViewById(R.id.all_webview);
			comButton = (Button) findViewById(R.id.suggest_send_button);
			comButton.setBackgroundResource(R.drawable.wydp);
			comButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					
					Intent it = new Intent(CustomWebActivity.this, BrandCommentActivity.class);
					Bundle mBundle = new Bundle();
					 try{
						// pagramObj is filled by loaWebViewContent, which onCreate calls after
						// this listener is set; if it has no pid, the JSONException is printed and
						// nothing starts.
						mBundle.putString("pid", pagramObj.getString("pid"));
						it.putExtras(mBundle);
						startActivity(it);
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			setContentView(R.layout.custom_web_activity);
			backButton = (Button) findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
			titleView = (TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
			contentWebView = (WebView) findViewById(R.id.wv_other_list);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ends the loading state that onPageStarted began, so leaving during a load does
				// not skip the matching stopLoading.
				stopLoading();
				finish();
			}
		});
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.setWebViewClient(new MyWebViewClient());
		loaWebViewContent();
	}
	/**
	 * A pagram that fails to parse is ignored and pagramObj keeps its old value, which is null on
	 * the first call; a later getString on it then lands in the catch at the bottom and no page
	 * loads.
	 */
	public void loaWebViewContent() {
		try {
			ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
			parserWebUrl.parserPagrms(pagramString);
			Log.d("parserWebUrl____", parserWebUrl.toString());
			this.pagramObj = parserWebUrl.jsonObject;
		} catch (JSONException e1) {

		}
		
		LoginUser user = null;
		try {
			user = DataSingleton.getInstance(this.getApplication())
					.getAccount(this.getApplication());
		} catch (Exception e) {
		}
		try{
			// Without an account, or with a field missing, "0" is sent in its place: a user with
			// userid "42" and no key gives loginid/42/loginkey/0.
			String loginId = "0";
			if (user != null && user.userid != null) {
				loginId = user.userid;	
			}
			String loginKey = "0";
			if (user != null && user.userkey != null) {
				loginKey = user.userkey;
			}
			String urlString = null;			
			// This check stands apart from the else-if chain below, and no later branch matches
			// "newsallcomments", so the url taken from pagramObj is kept. Any type not listed
			// leaves urlString null.
			if (webTypeStr.equalsIgnoreCase("newsallcomments")) {
				// 文章全部点评
				titleView.setText("文章全部评论");
				urlString = pagramObj.getString("url");
			}
			if (webTypeStr.equalsIgnoreCase("commentDet")) {
				//点评详情
				titleView.setText("详细点评");
				// Detail URLs append "id/<value>/loginid/<id>/loginkey/<key>" to the base.
				// commentDet takes the value from "id", comment from "param" and commentDet2 from
				// "pid".
				urlString = CommToolkit.brand_comment_detail_url + "id/"
						+ pagramObj.getString("id") + "/loginid/" + loginId
						+ "/loginkey/" + loginKey;
			} else if (webTypeStr.equalsIgnoreCase("comment")) {
				// 点评详情
				titleView.setText("详细点评");
				urlString = CommToolkit.brand_comment_detail_url + "id/"
						+ pagramObj.getString("param") + "/loginid/" + loginId
						+ "/loginkey/" + loginKey;
			} else if (webTypeStr.equalsIgnoreCase("allcomments")) {
				// 该产品全部评论
				titleView.setText("该产品全部评论");
				// The list URL appends the pid straight after the base with no "id/" segment: pid
				// 9 for a guest gives commentlistUrl + "9/loginid/0/loginkey/0".
				urlString = CommToolkit.commentlistUrl
						+ pagramObj.getString("pid") + "/loginid/" + loginId
						+ "/loginkey/" + loginKey;
			} else if (webTypeStr.equalsIgnoreCase("commentDet2")) {
				titleView.setText("详细点评");
				urlString = CommToolkit.brand_comment_detail_url + "id/"
						+ pagramObj.getString("pid") + "/loginid/" + loginId
						+ "/loginkey/" + loginKey;
			}
			contentWebView.loadUrl(urlString);
		}catch(Exception e){}		
	}

	@Override
	public void onLoginSuccess() {

	}
	  	
	public class MyWebViewClient extends WebViewClient {
	       public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
	                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	            quotaUpdater.updateQuota(estimatedSize * 2);
	       }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("url_url",url);
			try{
				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				JSONObject obj = parserWebUrl.jsonObject;
				if(webTypeStr.equalsIgnoreCase("comment") || webTypeStr.equalsIgnoreCase("commentDet") || webTypeStr.equalsIgnoreCase("allcomments") 
						 || webTypeStr.equalsIgnoreCase("commentDet2") || webTypeStr.equalsIgnoreCase("newsallcomments")){
					
					// getString throws when "action" is absent; the outer catch prints the error
					// and the tap is dropped.
					if (obj.getString("action").equalsIgnoreCase("recomment")) {
						Log.e("点击我要评论", obj.toString());
						Intent it = new Intent(CustomWebActivity.this,
								ReplyToComment.class);
						String widString = obj.getString("wid");
						
						Bundle mBundle = new Bundle();
						mBundle.putString("wid", widString);//评论的id
						
						// A reply to a specific comment needs both cid and username, while a
						// top-level reply sends both as empty strings. Request code 1 lets the
						// reply's result reload this page.
						if (obj.has("cid")) {
							String userName = obj.getString("username");
							String cidString = obj.getString("cid");
							mBundle.putString("cid", cidString);//被评论的id
							mBundle.putString("username", userName);//被评论的人
						} else {
							mBundle.putString("cid", "");//被评论的id
							mBundle.putString("username", "");//被评论的人
						}

						it.putExtras(mBundle);
						startActivityForResult(it, 1);

					} else if (obj.getString("action").equalsIgnoreCase("user")
							|| obj.getString("action").equalsIgnoreCase(
									"toUserCenter")) {
						// Any failure while fetching the account drops the tap silently. Signed-in
						// users see a profile, keyed by "uid" for action user or by "user_id" for
						// toUserCenter, with an empty string when the key is absent; everyone else
						// is sent to the login screen.
						try {
						LoginUser user = DataSingleton.getInstance(
									CustomWebActivity.this.getApplication())
									.getAccount(CustomWebActivity.this.getApplication());
						if (user != null) {
								Intent it = new Intent(CustomWebActivity.this,
										OtherUserDetailActivity.class);
								Bundle mBundle = new Bundle();
								if (obj.getString("action")
										.equalsIgnoreCase("user")) {
									mBundle.putString("curuserid", obj.optString("uid"));									
								} else {
									mBundle.putString("curuserid", obj.optString("user_id"));
								}
								it.putExtras(mBundle);
								startActivity(it);
						} else {
								Intent intent = new Intent(CustomWebActivity.this,
										UserLoginActivity.class);
								startActivity(intent);
							}
						} catch (Exception e) {

						}
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {			
			Log.e("start_url",url);
			super.onPageStarted(view, url, favicon);
			CustomWebActivity.this.startLoading();
		}
		
		 @Override
		  public void onPageFinished(WebView view, String url) {
			 Log.e("finish_url",url);
		    super.onPageFinished(view, url);
		    
		    CustomWebActivity.this.stopLoading();
		    
		  }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the returned intent carries isreload=true; neither requestCode nor
		// resultCode is checked.
		isReload = data != null && data.getExtras() != null
				&& data.getExtras().getBoolean("isreload");
		if (isReload) {
			reloadWebView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void reloadWebView() {
		contentWebView.reload();
	}
}
