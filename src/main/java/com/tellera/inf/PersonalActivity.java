/*
 * Shows a user's profile centre. getUserInf requests the profile, CommTask turns a reply tagged
 * 100 into the JSON obj, and setUserInf fills the header, counters and follow button from it
 * before initViewInf loads the liked or reviewed list into contentWebView. The account in user, or
 * a guest with id and key "0", decides for each request whether the URL carries only loginid (own
 * profile) or userid plus loginid (another user's). Follow and unfollow replies come back tagged
 * 300, which refetches the profile so the counters and button match the server. All these steps
 * share obj, so it must hold a reply before the buttons or the list are used.
 */
package com.tellera.inf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.selvador.interfaces.LoginUser;
import com.android.common.ParserPagramsForWebUrl;
import com.http.activity.CommToolkit;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@Description 个人中心
 */
public class PersonalActivity extends TelleraActivity {
	
	public TextView titleView;
	public Button backButton;
	public ImageView headImageView;
	public TextView nameTextView;
	public TextView infTextView;           //个人信息
	
	//个人中心
	public Button attentionButton;          //关注
	public Button fansButton;              //粉丝
	public Button niceButton;             //得到的赞扬
	
	//我的表评，我的喜欢
	public Button loveButton;                //我的喜欢；
	public Button commentListButton;        //我的表评；
	
	public WebView contentWebView;
	public Button editButton;
	public Button addButton;
	
	public String  typeString="0";
	
	/**
	 * Last profile returned by the server, replaced on every reply tagged 100 and read by the
	 * click handlers and URL builders below.
	 */
	public JSONObject obj=null;
	
	/**
	 * Logged-in account, or the guest built by getLoginUser; its userid is compared with obj's
	 * userid to tell the own profile from another user's.
	 */
	public LoginUser user=null;
	
	public String curuserId=null;
	
	/**
	 * Whether the viewer already follows this profile, set from relation in setUserInf; the follow
	 * button sends a cancel request when true and an add request when false.
	 */
	private boolean isAttention=false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs first so that user is set before any URL is built from it.
		getLoginUser();
	}
	/**
	 * Only starts the request; the profile arrives later through CommTask, not on return.
	 */
	public void setUserInf(LoginUser user){
		getUserInf(user.userid);
	}
	
	/**
	 * Reads the account only once. With no account, or when reading throws, user is a guest with
	 * id and key "0", as getUserInf sends for one.
	 */
	public void getLoginUser(){
		if(user==null){
			try {
				user=DataSingleton.getInstance(getApplication()).getAccount(getApplication());
			} catch (Exception e) {
			}
		}
		if(user==null){
			user=new LoginUser();
			user.userid="0";
			user.userkey="0";
		}
	}
	
	/**
	 * Wires the two tabs and selects the likes tab, which loads its list at once.
	 */
	public void initViewInf(){
		
		loveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setLoveAndCommentButton(1);
			}
		});
		
		commentListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setLoveAndCommentButton(2);
			}
		});
		setLoveAndCommentButton(1);
		
	}
	
	/**
	 * Type 1 selects the likes list and any other value the reviews list, and the highlighted
	 * background moves to the chosen button. The own profile uses base +
	 * loginid/<id>/loginkey/<key>, another user's uses base +
	 * userid/<id>/loginid/<viewer>/loginkey/<key>, so viewer 7 on profile 9 gives
	 * .../userid/9/loginid/7/loginkey/....
	 */
	public void setLoveAndCommentButton(int type){
		Log.e("type____", "test"+type);
		if(type==1){
			loveButton.setBackgroundResource(R.drawable.daai_h);
			commentListButton.setBackgroundResource(R.drawable.daai);
		}else {
			loveButton.setBackgroundResource(R.drawable.daai);
			commentListButton.setBackgroundResource(R.drawable.daai_h);
		}
		if(type==1){
			String url="";
			if(obj.optString("userid").equalsIgnoreCase(user.userid)){
				url=CommToolkit.love_personalCenter_url+"loginid/"+obj.optString("userid")+"/loginkey/"+user.userkey;
				contentWebView.loadUrl(url);
			}else{
				url=CommToolkit.love_personalCenter_url+"userid/"+obj.optString("userid")+"/loginid/"+user.userid+"/loginkey/"+user.userkey;
				contentWebView.loadUrl(url);
			}
			// 日志中不输出 loginkey
			Log.e("url___________1", url.substring(0, url.indexOf("/loginkey/")));
		}else {
			String url="";
			if(obj.optString("userid").equalsIgnoreCase(user.userid)){
				url=CommToolkit.watch_personalCenter_url+"loginid/"+obj.optString("userid")+"/loginkey/"+user.userkey;
				contentWebView.loadUrl(url);
			}else{
				url=CommToolkit.watch_personalCenter_url+"userid/"+obj.optString("userid")+"/loginid/"+user.userid+"/loginkey/"+user.userkey;
				contentWebView.loadUrl(url);
			}
			Log.e("url___________2", url.substring(0, url.indexOf("/loginkey/")));
		}
	}
	
	/**
	 * The loading indicator stays until CommTask stops it. Unlike getLoginUser, this reads the
	 * account afresh on each call and ignores the user field.
	 */
	public void getUserInf(String userid){
		startLoading();
		CommTask task=new CommTask();
		
		LoginUser user=null;
		try {
			user=DataSingleton.getInstance(getApplication()).getAccount(getApplication());
		} catch (Exception e) {
		}
		if(user==null){
			// With no account the request goes out as a guest, with loginid and loginkey 0.
			String  urlBase="userid/"+userid+"/loginid/0/loginkey/"+0;
			// Tag 100 is the value CommTask.handleMessage compares with getLocationType() to parse
			// the reply as the profile.
			task.commAsyncGet(getApplication(),100,CommToolkit.personalCenterUrl,urlBase);
		}else {
			// The own profile needs only the login pair; another user's profile adds userid in
			// front.
			if (user.userid.equalsIgnoreCase(userid)) {
				String  urlBase="loginid/"+user.userid+"/loginkey/"+user.userkey;
				task.commAsyncGet(getApplication(), 100, CommToolkit.personalCenterUrl, urlBase);
			}else {
				String  urlBase="userid/"+userid+"/loginid/"+user.userid+"/loginkey/"+user.userkey;
				task.commAsyncGet(getApplication(), 100, CommToolkit.personalCenterUrl, urlBase);
			}
		}
		Log.e("id_pid", "url"+curuserId);
	}
	
	/**
	 * Each counter opens PersonalDetailActivity with loadType 1 (follows), 2 (fans) or 3 (praise)
	 * plus the whole profile JSON, which that screen parses for its title and list URL.
	 */
	public void setButtonAction(){
		attentionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关注
				Intent it=new Intent(PersonalActivity.this, PersonalDetailActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("loadType", "1");
				mBundle.putString("json", obj.toString());
				it.putExtras(mBundle);
				startActivity(it);
			}
		});
		
		fansButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//粉丝
				Intent it=new Intent(PersonalActivity.this, PersonalDetailActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("loadType", "2");
				mBundle.putString("json", obj.toString());
				it.putExtras(mBundle);
				startActivity(it);
			}
		});
		
		niceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//赞扬
				Intent it=new Intent(PersonalActivity.this, PersonalDetailActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("loadType", "3");
				mBundle.putString("json", obj.toString());
				it.putExtras(mBundle);
				startActivity(it);
			}
		});
	}
	
	/**
	 * Needs obj to be non-null, so it runs only after a code 100 response. It also
	 * re-registers all click listeners on each refresh.
	 */
	public void setUserInf(){
		initViewInf();
		setButtonAction();
		editButton.setVisibility(View.GONE);
		// optString returns an empty string for a missing key, so the length check is what skips
		// the download; the image is fetched on a worker thread and handed to mHandler.
		if(obj.optString("avatar")!=null&&obj.optString("avatar").length()>0){
			Thread  thread=new Thread(new updateheadImage());
			thread.start();
        }
		if(obj.optString("nickname")!=null){
			nameTextView.setText(obj.optString("nickname"));
		}
		// The own profile gets a fixed title, and any other profile shows its nickname.
		if(obj.optString("userid").equalsIgnoreCase(user.userid)){
			titleView.setText("我的腕表之家");
		}else {
			titleView.setText(obj.optString("nickname"));
		}
		// Builds the info line from sex, province and city joined by commas, skipping empty values
		// and the literal "null". Example: sex 男, province 广东 and an empty city give 男,广东, and
		// with no place field at all it gives 男,暂无.
		String infStr=null;
		boolean noPlace=false;
		if(obj.optString("sex")!=null&&obj.optString("sex").length()!=0){
			infStr=obj.optString("sex");
		}
		if(obj.optString("province")!=null&&obj.optString("province").length()!=0&&!obj.optString("province").equalsIgnoreCase("null")){
			noPlace=true;
			if(infStr!=null){
				infStr=infStr+","+obj.optString("province");
			}else {
				infStr=obj.optString("province");
			}
		}
		if(obj.optString("city")!=null&&obj.optString("city").length()!=0&&!obj.optString("city").equalsIgnoreCase("null")){
			noPlace=true;
			if(infStr!=null){
				infStr=infStr+","+obj.optString("city");
			}else {
				infStr=obj.optString("city");
			}
		}
		// noPlace is true once a place was found; without one the placeholder is added, so infStr
		// is never null when decoded below.
		if(!noPlace){
			if(infStr!=null){
				infStr=infStr+","+"暂无";
			}else {
				infStr="暂无";
			}
		}
		try {
			// Fields may arrive URL-encoded; if decoding throws, the info text is left as it was.
			infStr=URLDecoder.decode(infStr, "utf-8");
			infTextView.setText(infStr);
		} catch (UnsupportedEncodingException e) {
		}
		
		if(obj.optString("follow_num")!=null){
			attentionButton.setText(obj.optString("follow_num"));
		}
		
		if(obj.optString("fans_num")!=null){
			fansButton.setText(obj.optString("fans_num"));
		}
		
		if(obj.optString("agree_num")!=null){
			niceButton.setText(obj.optString("agree_num"));
		}
		String loveAndCommentStr;
		
		// The prefix switches between own and another user's wording; the count is shown as sent,
		// e.g. love_num 12 gives 我的喜欢(12).
		if(obj.optString("userid")!=null&&obj.optString("userid").equalsIgnoreCase(user.userid)){
			loveAndCommentStr="我的喜欢("+obj.optString("love_num")+")";
		}else {
			loveAndCommentStr="TA的喜欢("+obj.optString("love_num")+")";
		}
		loveButton.setText(loveAndCommentStr);
		String commentStr;
		if(obj.optString("userid")!=null&&obj.optString("userid").equalsIgnoreCase(user.userid)){
			commentStr="我的表评("+obj.optString("comment_num")+")";
		}else {
			commentStr="TA的表评("+obj.optString("comment_num")+")";
		}
		commentListButton.setText(commentStr);
		
		// The follow button appears only on another user's profile. Relation 0, 1 or 4 shows
		// follow, 2 shows followed and 3 shows mutual; any other value leaves the text, background
		// and isAttention unchanged.
		if(!obj.optString("userid").equalsIgnoreCase(user.userid)){
			addButton.setVisibility(View.VISIBLE);
			Log.e("关注关系_____", obj.optString("relation"));
			if(obj.optString("relation").equalsIgnoreCase("4")||obj.optString("relation").equalsIgnoreCase("1")){
				addButton.setText("+加关注");
				addButton.setBackgroundResource(R.drawable.zg);
				isAttention=false;
			}else if (obj.optString("relation").equalsIgnoreCase("2")) {
				addButton.setText("已关注");
				addButton.setBackgroundResource(R.drawable.zl);
				isAttention=true;
			}else if (obj.optString("relation").equalsIgnoreCase("0")) {
				addButton.setText("+加关注");
				addButton.setBackgroundResource(R.drawable.zg);
				isAttention=false;
			}else if (obj.optString("relation").equalsIgnoreCase("3")) {
				addButton.setText("互相关注");
				addButton.setBackgroundResource(R.drawable.zl);
				isAttention=true;
			}
			setaddButtonAction();
		}else {
			addButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created with the activity, so the avatar is set on the UI thread; messages without a bitmap,
	 * such as the failure message with what 20, leave the image unchanged.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj!=null){
                Bitmap bmp=(Bitmap) msg.obj;
                headImageView.setImageBitmap(bmp);
            }
        };
    };
    
    // 在子线程中加载头像，结果交给 mHandler
    private class updateheadImage implements Runnable {
        private int mThreadId = 10;

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = mThreadId;
            // msg.obj is null when the download or decoding fails, and the handler skips it.
            msg.obj = loadImageFromNetWork();
            mHandler.sendMessage(msg);
        }

        private Bitmap loadImageFromNetWork() {
            Bitmap bm = null;
            try {
                URL url = new URL(obj.optString("avatar"));
                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(mThreadId + 10);

            } catch (IOException e) {
                mHandler.sendEmptyMessage(mThreadId + 10);
                e.printStackTrace();
            }
            return bm;
        }
    }
	
	/**
	 * Each tap sends add or cancel according to isAttention. The reply comes back tagged 300,
	 * which makes CommTask refetch the profile instead of flipping the button locally.
	 */
	public void setaddButtonAction(){
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoading();
				CommTask task=new CommTask();
				if(isAttention){
					String url=CommToolkit.cancelAttentionUrl+"/userid/"+obj.optString("userid")+"/loginid/"+user.userid+"/loginkey/"+user.userkey;
					task.commAsyncGet(getApplicationContext(),url,null,300);
					
				}else {
					String url=CommToolkit.addAttentionUrl+"/userid/"+obj.optString("userid")+"/loginid/"+user.userid+"/loginkey/"+user.userkey;
					task.commAsyncGet(getApplicationContext(),url,null,300);
				}
			}
		});
	}
	
	/**
	 * Receives both request kinds: what 1 with a result string counts as success, and anything
	 * else shows a toast. Tag 100 replaces obj and redraws the screen; tag 300 refetches obj's
	 * user, whose reply comes back tagged 100.
	 */
	private class   CommTask extends CommToolkit{
		@Override
		public boolean handleMessage(Message msg){
			// Stopped on every reply, pairing with the startLoading in getUserInf and in the
			// follow button.
			stopLoading();
			if(msg.what==1){
				String res=msg.getData().getString("result");
				Log.e("inf____关注", "ddddd"+res);
		
				if(getLocationType()==100){
					try {
						obj=new JSONObject(res);
					    setUserInf();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				if(getLocationType()==300){
					getUserInf(obj.optString("userid"));
				}
				Log.e("result_message", "rere"+getLocationType());
			}else {
				 Toast.makeText(getApplication(), "登录失败", Toast.LENGTH_LONG).show();
			}
			return true;
		}
	}
	
	@Override
	public void onLoginSuccess(){
	}
	
	public class MyWebViewClient extends WebViewClient {
		/**
		 * When web storage runs out of quota, grants twice the estimated size.
		 */
		public void onExceededDatabaseQuota(String url,String databaseIdentifier, long currentQuota, long estimatedSize,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("url_url", url);
	    	try {
	    		ParserPagramsForWebUrl parserWebUrl=new ParserPagramsForWebUrl();
		    	parserWebUrl.parserPagrms(url);  
		    	JSONObject  obj=parserWebUrl.jsonObject;
				Intent it=new Intent(PersonalActivity.this, BrandDetailActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("pid", obj.optString("pid"));
				it.putExtras(mBundle);
				startActivity(it);
			} catch (Exception e) {
	    	}
	        return true;
	    }
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			startLoading();
        }

		@Override
        public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopLoading();
        }
	}
}
