/*
 * Shows four activity feeds for the signed-in user in one WebView, switched by four buttons, and
 * routes taps inside a feed to native screens. Each button calls buttonSelected, which highlights
 * that button and has loadContentForView load the feed's URL, built from the account's userid and
 * userkey. buttonTypeInt records which feed is open, and MyWebViewClient reads it on every tap to
 * decide which link actions to act on. Comment links open CustomWebActivity with type "comment"
 * and the tapped URL as pagram. Page views are reported to Baidu Mobile Stats in onResume and
 * onPause.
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
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicActivity extends  TelleraActivity {
	private WebView mWV;
	private Button bn1;
	private Button bn2;
	private Button bn3;
	private Button bn4;
	/**
	 * Written by buttonSelected and loadContentForView and read by MyWebViewClient on each tap, so
	 * taps are always routed by the feed chosen last.
	 */
	public int  buttonTypeInt = 1;// 1 最新动态  2 你关注的人  3 你喜欢的营销信息  4 你关注的点评
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);	
        setContentView(R.layout.dynamic_activity);
        
        TextView mTV = (TextView)findViewById(R.id.top_bar).findViewById(R.id.tv_top);
 		mTV.setText("动态");
 		
 		mWV = (WebView)findViewById(R.id.wv_other_list);
        
      	mWV.getSettings().setJavaScriptEnabled(true);
      	mWV.getSettings().setUseWideViewPort(true); 
    	mWV.setWebViewClient(new MyWebViewClient());
    	
    	bn1 = (Button)findViewById(R.id.button1);
    	bn2 = (Button)findViewById(R.id.button2);
    	bn3 = (Button)findViewById(R.id.button3);
    	bn4 = (Button)findViewById(R.id.button4);
    	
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
    	
    	// Runs after the WebView and buttons are set up, because it loads a feed straight away.
    	buttonSelected(1);//设置默认的选项
    	
    }
    
    /*
     * type = 1  最新动态
         2  你关注的人动态
         3  你喜欢的营销活动
         4  你关注的点评信息
      
     * 
     * */
    private void buttonSelected(int type){
    	// All four buttons are reset before one is highlighted, so exactly one shows as selected
    	// for types 1 to 4; any other type highlights none and loads nothing.
    	this.buttonTypeInt = type;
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
    
    private void loadContentForView(int type){
    	buttonTypeInt = type;
    	LoginUser user = null;
		// A failed account lookup leaves user null, so no feed loads.
		try {
			 user = DataSingleton.getInstance(this.getApplication()).getAccount(this.getApplication());
		} catch (Exception e) {
		}
		// With no account, or an empty userid, nothing is loaded.
		if (user != null && user.userid.length() != 0) {
				if (type == 1){//最新动态
					// Each feed URL is its base plus "loginid/<userid>/loginkey/<userkey>": userid
					// "7" with key "k" on feed 1 gives new_dynamic_url + "loginid/7/loginkey/k".
					// The log line leaves out the key.
					String url = CommToolkit.new_dynamic_url + "loginid/"+ user.userid + "/loginkey/" + user.userkey;					
					Log.e("urlurl__", CommToolkit.new_dynamic_url + "loginid/" + user.userid);
					mWV.loadUrl(url);
				} 
				if (type == 2) {//你关注的人看过的商品
					String url = CommToolkit.watch_dynamic_url + "loginid/"+ user.userid + "/loginkey/" + user.userkey;
					mWV.loadUrl(url);
				}
				if (type == 3) {//你喜欢的营销信息
					String url = CommToolkit.love_dynamic_url + "loginid/"+ user.userid + "/loginkey/" + user.userkey;
					mWV.loadUrl(url);
				}
				if (type == 4) {//你关注的人发的点评
					String url = CommToolkit.comment_dynamic_url + "loginid/"+ user.userid + "/loginkey/" + user.userkey;
					mWV.loadUrl(url);
				}
		}
    }
     
	@Override
	protected void onStart() {
		super.onStart();   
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
			try{
				ParserPagramsForWebUrl parserWebUrl = new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				JSONObject obj = parserWebUrl.jsonObject;
				// Feeds 1 and 2 act on the same two actions, product and comment, and ignore any
				// other action.
				if (buttonTypeInt == 1) {
					if (obj.optString("action").equalsIgnoreCase("product")) {
						Intent it = new Intent(DynamicActivity.this,BrandDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("pid", obj.optString("param"));
						it.putExtras(mBundle);
						startActivity(it);
					}
					else if (obj.optString("action").equalsIgnoreCase("comment")) {
						Intent it = new Intent(DynamicActivity.this,CustomWebActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "comment");
						// The whole tapped URL is passed on; CustomWebActivity parses it again and
						// reads "param" for its comment detail URL.
						mBundle.putString("pagram", url);
						it.putExtras(mBundle);
						startActivity(it);
					}
				} else if (buttonTypeInt == 2) {
					if (obj.optString("action").equalsIgnoreCase("comment")) {
						Intent it = new Intent(DynamicActivity.this,CustomWebActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "comment");
						mBundle.putString("pagram", url);
						it.putExtras(mBundle);
						startActivity(it);
					} else if (obj.optString("action").equalsIgnoreCase("product")){
						Intent it = new Intent(DynamicActivity.this,BrandDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("pid", obj.optString("param"));
						it.putExtras(mBundle);
						startActivity(it);
					}
				} else if (buttonTypeInt == 3) {
					// Feed 3 opens the product page on every tap, whatever the action, with pid
					// taken from "param".
					Intent it = new Intent(DynamicActivity.this,BrandDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("pid", obj.optString("param"));
					it.putExtras(mBundle);
					startActivity(it);
				} else if (buttonTypeInt == 4) {					
					Log.e("收到的评论____", obj.optString("action"));
					if (obj.optString("action").equalsIgnoreCase("comment")) {
						Intent it = new Intent(DynamicActivity.this,CustomWebActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "comment");
						mBundle.putString("pagram", url);
						it.putExtras(mBundle);
						startActivity(it);
					} else if (obj.optString("action").equalsIgnoreCase("recomment")) {
						// Unlike the other branches this uses getString, so a recomment link that
						// lacks wid, cid or username throws JSONException, which is printed below,
						// and nothing opens.
						Intent it = new Intent(DynamicActivity.this,ReplyToComment.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("wid", obj.getString("wid"));
						mBundle.putString("cid", obj.getString("cid"));
						mBundle.putString("username", obj.getString("username"));
						it.putExtras(mBundle);
				        startActivityForResult(it,4);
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
			DynamicActivity.this.startLoading();
		}
		
		 @Override
		  public void onPageFinished(WebView view, String url) {
			 Log.e("finish_url",url);
		    super.onPageFinished(view, url);
		    
		    DynamicActivity.this.stopLoading();
		    
		  }
		}
    
    @Override 
    protected void onResume() {
        super.onResume();
        // Pairs with StatService.onPause below, so each span in which this screen is visible is
        // counted.
        StatService.onResume(this);
    }
	
	
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
