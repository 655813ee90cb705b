/*
 * Splash screen that waits for two things before it moves on: a 1.5-second delay and the reply to
 * an ad-settings request. Whichever comes second lets checkAdStatus choose between an ad and
 * MainTabActivity. Type "4" ads open their web URL in an external browser after the main screen
 * starts. Other types except "6" load that URL in an in-app WebView, whose links can hand off to a
 * browser and which, for type "3", jump to the main screen after a delay. loadMainActivity starts
 * the main screen at most once, and its result finishes this activity.
 */
package com.tellera.inf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.common.ParserPagramsForWebUrl;
import com.baidu.mobstat.StatService;
import com.http.activity.CommToolkit;
import com.tellera.ad.AdType;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TelleraAndroidActivity extends TelleraActivity {

	Timer jumpTimer;

	/**
	 * Minimum splash time in milliseconds before proceedForward runs.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1500;
	private AdType adType = null;
	private WebView adWebView=null;
	
	/**
	 * Set once the splash delay has run out.
	 */
	private boolean waitProceed=false;
	/**
	 * Set once the ad request answers, whether it succeeded or not.
	 */
	private boolean adStatus=false;
	/**
	 * Becomes true on the first page finish in the ad WebView; until then shouldOverrideUrlLoading
	 * blocks every navigation.
	 */
	private boolean adWebFinish=false; 
	/**
	 * Guard so repeated calls from the cancel button, the timer or a link start MainTabActivity
	 * only once.
	 */
	private boolean isLoadMainActivity=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.quick_ask_activity);
		
		// The spinner stays up during the ad request, and CommTask.handleMessage hides it.
		super.startLoading();
		
		loadAdInf();

		// The delay and the network reply can arrive in either order; both paths call
		// checkAdStatus, which acts only when both flags are set.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				proceedForward();

			}
		}, SPLASH_DISPLAY_LENGHT);

	}

	private void proceedForward() {
		
		isEnd=false;
		requestMainTabActivity();
	}

	
	
	public void requestMainTabActivity(){
		
		waitProceed=true;
		checkAdStatus();
	}
	
	public void loadAdInf() {
		CommTask task = new CommTask();
		
		try{
			
			// Request code 100 is passed through to CommToolkit, and any exception thrown while
			// starting the request is ignored.
			task.commAsyncGet(getApplication(),100, CommToolkit.ad_base_url, "");
		}catch(Exception e){}
	}

	public void checkAdStatus(){
		
		if(waitProceed && adStatus){
			boolean showAd_=false;

			// An ad is chosen only if parsing produced an AdType, isShowAd is true and at least
			// one of its three URLs is non-empty. A failed request leaves adType null, so the main
			// screen follows.
			if(adType!=null&&adType.isShowAd==true&&(adType.webUrl.length()!=0||adType.mediaUrl.length()!=0||adType.materielUrl.length()!=0)){
				
				showAd_=true;
			}

			if(showAd_){
				loadAdActivity();
			}else{
				loadMainActivity();
			}
		}
	}
	
	
	public void loadAdActivity(){

		// Type "4" starts the main screen first, then opens webUrl in a browser 500 ms later.
		if(adType.adTypeStr.equalsIgnoreCase("4")){

			loadMainActivity();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					String browerUrl=adType.webUrl;		
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browerUrl));
					TelleraAndroidActivity.this.startActivity(intent);	
				}
			}, 500);
		}else if(adType.adTypeStr.equalsIgnoreCase("6")){
			// Type "6" shows no ad and goes straight on to the main screen.
			loadMainActivity();
		}else{ // 显示网页广告
			
			// Remaining types replace the splash layout with the ad layout; its cancel button
			// skips straight to the main screen.
			setContentView(R.layout.ad_view_activity);
			
			Button cancelButton=(Button)findViewById(R.id.ad_view_bar).findViewById(R.id.bn_ret);
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					loadMainActivity();
				}
			});
			
			adWebView=(WebView)findViewById(R.id.ad_web_view);
			
			// JavaScript is enabled, and the wide viewport with overview mode makes the page fit
			// the screen width.
			adWebView.getSettings().setJavaScriptEnabled(true);

			adWebView.getSettings().setUseWideViewPort(true);
			adWebView.setWebViewClient(new MyWebViewClient());
			adWebView.setVerticalScrollBarEnabled(false);
			adWebView.setScrollbarFadingEnabled(false);
			adWebView.getSettings().setLoadWithOverviewMode(true);
			adWebView.getSettings().setUseWideViewPort(true);
			adWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			adWebView.loadUrl(adType.webUrl);
		}
	}
	
/**
 * DIALOG_LOGIN_OUT_KW serves as the request code, and any result that comes back finishes this
 * splash in onActivityResult.
 */
public void loadMainActivity(){
	
		if(isLoadMainActivity==false){
			
			Intent it = new Intent(this, MainTabActivity.class);
			startActivityForResult(it, DIALOG_LOGIN_OUT_KW);
			isLoadMainActivity=true;
		}
	}

	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			// Any reply marks adStatus, so the splash can move on; if msg.what is not 1, adType is
			// left untouched.
			TelleraAndroidActivity.this.stopLoading();
			TelleraAndroidActivity.this.adStatus=true;
			if (msg.what == 1) {

				String res = msg.getData().getString("result");
				AdType adType_ = new AdType();
				try {

					adType_.parserNode(res);

				} catch (Exception e) {
					e.printStackTrace();
				}

				TelleraAndroidActivity.this.adType = adType_.adType;

			} 
			
			checkAdStatus();
			return true;
		}
	}
	
	/**
	 * Turns a delay string in seconds into a jump to the main screen 10 seconds later than the
	 * string says.
	 */
	private void mainActivityAfterAdView(String sJump){
		
		    // The Handler binds to the calling thread, the UI thread when called from
		    // onPageFinished. The Timer's own thread posts message 1 here, so loadMainActivity
		    // runs on that thread.
		    final  Handler handler = new Handler() {  
		        public void handleMessage(Message msg) {  
		            switch (msg.what) {  
		              case 1:  
		                  loadMainActivity();
		                  break;  
		              }  
		            super.handleMessage(msg);  
		        }    
		    };  
		    
		    TimerTask timerTask = new TimerTask() {  
		        @Override  
		        public void run() {  
		            // 需要做的事:发送消息  
		            Message message = new Message();  
		            message.what = 1;  
		            handler.sendMessage(message);  
		        }  
		    };  
		    
		    // For example, "5" gives 15 seconds, scheduled below as 15000 ms.
		    int timeJump=Integer.parseInt(sJump) + 10;
		    
		    // A page that finishes again replaces the jump that the last finish scheduled.
		    if(jumpTimer!=null){
		        jumpTimer.cancel();
		    }
		    jumpTimer = new Timer();  
		    jumpTimer.schedule(timerTask, timeJump*1000);  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from MainTabActivity closes the splash, so going back does not return to it.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		fileCache.ImageFileCache();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// A pending auto-jump is cancelled on pause and comes back only if another page finishes.
		if(jumpTimer!=null){
			jumpTimer.cancel();
		}
		StatService.onPause(this);
	}

	@Override
	public void onLoginSuccess() {
		
	}

	
	public  class MyWebViewClient extends WebViewClient {
		
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the size the page estimated it needs.
            quotaUpdater.updateQuota(estimatedSize*2);
        }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading the URL itself.
			boolean isEndWork=true;  //原URL 不加载
			
			if(adWebFinish==false){
				return isEndWork;
			}

			isEndWork=false;
			
			try{

				// The link's parameters are parsed into JSON. Only action "toBrowser" returns
				// false, which lets the WebView load the link too; it also starts the main screen
				// and, 500 ms later, opens the link's "url" in a browser. A missing or other
				// action returns true and blocks the link.
				ParserPagramsForWebUrl parserWebUrl=new ParserPagramsForWebUrl();
				parserWebUrl.parserPagrms(url);
				final JSONObject obj = parserWebUrl.jsonObject;
				
				if(obj.optString("action").length()!=0){
					
					
				if(obj.optString("action").equalsIgnoreCase("toBrowser")){

					
					loadMainActivity();
					
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							
							String urlBrowser=obj.optString("url");		
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBrowser));
							TelleraAndroidActivity.this.startActivity(intent);	
						}
					}, 500);
					
					
				}else{

					isEndWork=true;
				}
				
				}else{
					
					isEndWork=true;
				}
				
				
			}catch(Exception e){e.printStackTrace();}
			
			return isEndWork;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			TelleraAndroidActivity.this.startLoading();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// The first finish opens link handling in shouldOverrideUrlLoading.
			adWebFinish=true;
			super.onPageFinished(view, url);
			TelleraAndroidActivity.this.stopLoading();	
			
			// Auto-advance applies only to type "3" ads with a positive delay. This runs on every
			// page finish, and each one schedules the jump again.
			if(adType.sJumpFromWeb.length()!=0&&adType.adTypeStr.equalsIgnoreCase("3")){
				
				// For example, "5" calls mainActivityAfterAdView and jumps after 15 s; zero or a
				// negative value schedules nothing.
				int timeJump=Integer.parseInt(adType.sJumpFromWeb);
				
				if(timeJump>0){

					mainActivityAfterAdView(adType.sJumpFromWeb);	
				}						
			}
		}
	}
	
}
