/*
 * Detail screen opened from the more tab, whose "type" extra picks one of four layouts: "1" a
 * feedback form, "2" a bundled about page, and "3" and "4" remote pages in a WebView. The feedback
 * form posts its text through CommTask, which clears the loading indicator and closes the screen
 * when the request reports success. For the remote pages, WebViewClientSina clears the indicator
 * when a page finishes and keeps link clicks out of the WebView. setBackAction runs last because
 * the back button id it looks up depends on the layout already set.
 */
package com.tellera.inf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.DataSingleton;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import java.util.Hashtable;

public class MoreDetailActivity extends TelleraActivity {

	private EditText suggestText;
	private String type;
	private WebView webView;
	private boolean islogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Needs a "type" extra: a missing extras bundle or key throws here. Values other than "1"
		// to "4" set no layout.
		type = getIntent().getExtras().getString("type");
		if (type.equals("1"))
		{
			setContentView(R.layout.more_detail_suggest);
			TextView title = (TextView)findViewById(R.id.suggest_title_text);
			title.setText("建议反馈");
			
			suggestText = (EditText)findViewById(R.id.suggest_text);
			suggestText.setFocusable(true); 
			suggestText.requestFocus(); 
			InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS );  //强制显示虚拟键盘
			setSendAction();
		}
		else if (type.equals("2"))
		{
			setContentView(R.layout.more_detail_aboutus);
			
			TextView title = (TextView)findViewById(R.id.title_text);
			title.setText("关于我们");
			
			webView = (WebView)findViewById(R.id.us_webview);
			
			webView.getSettings().setUseWideViewPort(true);
			webView.loadUrl("file:///android_asset/aboutview.html");
		}
		else if (type.equals("3"))
		{
			startLoading();
			setContentView(R.layout.more_detail_sina);
			
			TextView title = (TextView)findViewById(R.id.title_text);
			title.setText("新浪微博");
			
			startLoading();
			webView = (WebView)findViewById(R.id.sina_webview);
			// This client clears the loading indicator started above once the page finishes.
			webView.setWebViewClient(new WebViewClientSina());
			webView.loadUrl(CommToolkit.sinaWeiboUrl);
		}
		else if (type.equals("4"))
		{
			startLoading();
			setContentView(R.layout.more_detail_recommend);
			
			TextView title = (TextView)findViewById(R.id.title_text);
			title.setText("友情推荐");
			
			webView = (WebView)findViewById(R.id.rec_webview);
			// Unlike type "3", this page runs with JavaScript enabled.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setWebViewClient(new WebViewClientSina());
			webView.getSettings().setUseWideViewPort(true);
			webView.loadUrl(CommToolkit.recommentUrl);
		}
		
		setBackAction();
	}

	/**
	 * Only non-empty feedback is sent. The account is read at click time, so a login made after
	 * the screen opened is used; when logged in, the id and key are appended to moreAdviseUrl as
	 * /loginid/<id>/loginkey/<key> path segments. Any exception is swallowed, leaving the form
	 * open with no message.
	 */
	public void setSendAction()
	{
		Button button = (Button)findViewById(R.id.suggest_send_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				String sendsString = suggestText.getText().toString();
				if (sendsString.length() > 0)
				{
					try 
					{
						LoginUser loginUser = DataSingleton.getInstance(MoreDetailActivity.this.getApplication()).getAccount(getApplicationContext());
						if (loginUser != null)
			        	{
			        		islogin = true;
			        	}
			        	else 
			        	{
			        		islogin = false;
			        	}
						String url = null;
						if (islogin)
						{
						 url = CommToolkit.moreAdviseUrl + "/loginid/" + loginUser.userid + "/loginkey/" + loginUser.userkey;
						}
						else 
						{
							url = CommToolkit.moreAdviseUrl;
						}
						
						CommTask task = new CommTask();
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("content", sendsString);
						params.put("PHPSESSID", "");
						task.commAsyncPostParams(getApplicationContext(), url, params);
						// The indicator starts after the request is queued; CommTask.handleMessage
						// clears it on every reply.
						startLoading();
					} 
					catch (Exception e) {
					}
				}
				
			}
		});
	}
	
	/**
	 * The feedback layout names its back button differently from the other three layouts, so the
	 * id depends on type.
	 */
	public void setBackAction()
	{
		Button button;
		if (type.equals("1"))
		{	
			button = (Button)findViewById(R.id.suggest_back_button);
		}
		else
		{	
			button = (Button)findViewById(R.id.back_button);
		}
	
	button.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			stopLoading();
			// the suggestion screen has no web view
			if (webView != null)
			{
				webView.stopLoading();
			}
			MoreDetailActivity.this.finish();
		}
	});
	
	}
	

	@Override
	public void onLoginSuccess()
	{
		
	}


	
	public class CommTask extends CommToolkit
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			stopLoading();
			// A what of 1 is taken as success: the result string is only logged and the screen
			// closes. Any other code just clears the indicator and leaves the form open for
			// another try.
			if (msg.what == 1) 
			{
				String str = msg.getData().getString("result");
				Log.e("result", "test   " + str);
				
				MoreDetailActivity.this.finish(); 
			}
			
			return false;
		}
	}
	
	public class WebViewClientSina extends WebViewClient
	{
		
		public void onExceededDatabaseQuota (String url, String databaseIdentifier, long currentQuota, 
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			stopLoading();
			super.onPageFinished(view, url); 
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
		}
		
		/**
		 * Always returns true, so the WebView never follows a clicked link itself. For type "4"
		 * the link opens in whatever app handles ACTION_VIEW; for type "3" the click is dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.e("url", url);
			if (type.equals("4"))
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);

				MoreDetailActivity.this.startActivity(intent);
			}

			return true;
		}
	}
}
