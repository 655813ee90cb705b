/*
 * Shows another user's profile, identified by the "curuserid" intent extra, using views and
 * helpers inherited from PersonalActivity. onCreate binds the layout's views to inherited fields
 * and sets up the list WebView and the back button. It then requests the user's data through
 * getUserInf. onResume requests the data again each time the screen comes to the front, so on
 * first launch it is requested twice.
 */
package com.tellera.inf;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class OtherUserDetailActivity extends PersonalActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_detail_activity);
		//get intent pragrams
	    Bundle bundle = getIntent().getExtras();
	    // Set by NewsDetailActivity from the "user_id" of a clicked link; every getUserInf call
	    // here uses it.
	    curuserId = bundle.getString("curuserid");
	    
		backButton = (Button) findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		titleView = (TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		headImageView = (ImageView) findViewById(R.id.detail_view).findViewById(R.id.headimageview);
		nameTextView = (TextView) findViewById(R.id.detail_view).findViewById(R.id.nametext);
		infTextView = (TextView) findViewById(R.id.detail_view).findViewById(R.id.inftext);
		attentionButton = (Button) findViewById(R.id.detail_view).findViewById(R.id.button1);
		fansButton = (Button) findViewById(R.id.detail_view).findViewById(R.id.button2);
		niceButton = (Button) findViewById(R.id.detail_view).findViewById(R.id.button3);
		editButton = (Button) findViewById(R.id.detail_view).findViewById(R.id.inf_button);
		addButton = (Button) findViewById(R.id.detail_view).findViewById(R.id.attention_button);
		loveButton = (Button) findViewById(R.id.love_button);
		commentListButton = (Button) findViewById(R.id.comment_button);
		contentWebView = (WebView)findViewById(R.id.wv_other_list);
		// Same WebView setup as the news page: JavaScript on and a wide viewport.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.setWebViewClient(new MyWebViewClient());
        
		setTabInf();//set back button action
		getOtherUserInf();
	}
	
    public void setTabInf(){
    	Log.e("child___set", "___set");
		backButton.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View arg0) {		
				// Back only stops the indicator and finishes; unlike the comment screen, it sets
				// no result.
				OtherUserDetailActivity.this.stopLoading();
				OtherUserDetailActivity.this.finish();
			}
		});
	}
    
    //baidu statics start method
    @Override
	protected void onResume() {
		// Runs before super.onResume, so the data is requested again on every return to this
		// screen.
		getUserInf(curuserId);
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	//baidu statics end method
	
    public void getOtherUserInf(){
		// Wrapper so that onCreate and onResume fetch the same user through one call.
		getUserInf(curuserId);
    }
	
}
