/*
 * Shows one list for a profile (follows, fans or received praise) in a WebView, chosen by the
 * loadType extra that PersonalActivity sends with the profile JSON. loadWebContent first uses
 * checkUser to decide whether the profile belongs to the logged-in account, then picks the title
 * and URL form from that and loads the page. MyWebViewClient catches taps on list links and opens
 * them as another user's page or a comment detail, depending on the same loadType.
 */
package com.tellera.inf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.DataSingleton;
import com.android.common.ParserPagramsForWebUrl;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@description 个人详情
 */
public class PersonalDetailActivity extends TelleraActivity {
	private WebView  mWebView;
	private TextView mTextView;
	private LoginUser mLoginUser;
	private String  type;
	/**
	 * Profile taken from the json extra; it stays null if the extra does not parse.
	 */
	private JSONObject obj;
	private boolean isother=false;
	private LoginUser otherUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_detail_activity);
		
		mTextView=(TextView) findViewById(R.id.title_text);
		mWebView=(WebView) findViewById(R.id.per_detail_web);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.setWebViewClient(new MyWebViewClient());
		Bundle mBundle=getIntent().getExtras();
		// loadType is 1 for follows, 2 for fans and 3 for praise; any other value leaves the list
		// URL null.
		type=mBundle.getString("loadType");
		try {
			obj=new JSONObject(mBundle.getString("json"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadWebContent();
		setBackAction();
	}
	
	public void setBackAction(){
		Button  backButton=(Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * isother is true when the profile's userid differs from the logged-in id, ignoring case. A
	 * guest is sent with id and key "0", as PersonalActivity does.
	 */
	public void  checkUser(){
		try {
			mLoginUser=DataSingleton.getInstance(getApplication()).getAccount(getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mLoginUser==null){
			mLoginUser=new LoginUser();
			mLoginUser.userid="0";
			mLoginUser.userkey="0";
		}
		if(obj.optString("userid").equalsIgnoreCase(mLoginUser.userid)){
			isother=false;
		}else {
			isother=true;
		}
	}
	
	/**
	 * The user is checked again on each load, so the URL follows the current account. Own lists
	 * send only loginid and loginkey, while another user's list adds userid/<id>/ in front, e.g.
	 * personalFansUrl + userid/9/loginid/7/loginkey/<key>.
	 */
	public void loadWebContent(){
		startLoading();
		checkUser();
		String url = null;
		if(type.equalsIgnoreCase("1")){
			if(isother){
				String titleStr=obj.optString("nickname")+"的关注";
				mTextView.setText(titleStr);
				url=CommToolkit.personalAttentionUrl+"userid/"+obj.optString("userid")+"/loginid/"+mLoginUser.userid+"/loginkey/"+mLoginUser.userkey;
			}else {
			  mTextView.setText("我的关注");
			  url=CommToolkit.personalAttentionUrl+"loginid/"+mLoginUser.userid+"/loginkey/"+mLoginUser.userkey;
			}
		}
		
		if(type.equalsIgnoreCase("2")){
			if(isother){
				String titleStr=obj.optString("nickname")+"的粉丝";
				mTextView.setText(titleStr);
				url=CommToolkit.personalFansUrl+"userid/"+obj.optString("userid")+"/loginid/"+mLoginUser.userid+"/loginkey/"+mLoginUser.userkey;
			}else {
				mTextView.setText("我的粉丝");
				url=CommToolkit.personalFansUrl+"loginid/"+mLoginUser.userid+"/loginkey/"+mLoginUser.userkey;
			}
		}
		
		if(type.equalsIgnoreCase("3")){
			if (isother) {
				//other
				String titleStr=obj.optString("nickname")+"得到的赞扬";
				mTextView.setText(titleStr);
				url=CommToolkit.personalPraiseUrl+"userid/"+obj.optString("userid")+"/loginid/"+mLoginUser.userid+"/loginkey/"+mLoginUser.userkey;
			}else {
				mTextView.setText("我得到的赞扬");
				url=CommToolkit.personalPraiseUrl+"loginid/"+mLoginUser.userid+"/loginkey/"+mLoginUser.userkey;
			}
		}
		mWebView.loadUrl(url);
	}
	
	@Override
	public void onLoginSuccess(){
	}
	
	@Override
	protected void onResume() {
		// Reloads on every resume; the first resume comes right after onCreate, which has already
		// started a load.
		loadWebContent();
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
			ParserPagramsForWebUrl  parserWebUrl=new ParserPagramsForWebUrl();
			try {
				parserWebUrl.parserPagrms(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject  obj=parserWebUrl.jsonObject;
			Log.e("主页信息______________", obj.toString());
			if(type.equalsIgnoreCase("1")){
				Intent  it=new Intent(PersonalDetailActivity.this, OtherUserDetailActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("curuserid", obj.optString("userid"));
				it.putExtras(mBundle);
				startActivity(it);
			}
			
			if(type.equalsIgnoreCase("2")){
				Intent  it=new Intent(PersonalDetailActivity.this, OtherUserDetailActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("curuserid", obj.optString("userid"));
				it.putExtras(mBundle);
				startActivity(it);
			}
		
			if(type.equalsIgnoreCase("3")){
				Intent  it=new Intent(PersonalDetailActivity.this, CustomWebActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("pagram", url);
				mBundle.putString("type", "commentDet2");
				it.putExtras(mBundle);
				startActivity(it);
			}
			return true;
		}
		
		@Override
        public void onPageFinished(WebView view, String url) {
			// The loading indicator follows page loads, stopped here and started in onPageStarted.
			stopLoading();
			super.onPageFinished(view, url);
        }

		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			startLoading();
			super.onPageStarted(view, url, favicon);
        }
	}
}
