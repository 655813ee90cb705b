/*
 * Shows the logged-in user's own profile as a tab, reusing PersonalActivity's fields and its
 * setUserInf. onCreate binds the inherited views from this layout, sets up the WebView, hides the
 * back button and loads the stored account. onResume loads the account again, so the profile is
 * refreshed each time the tab comes back to the front.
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

import com.android.common.DataSingleton;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;

public class TabSelfInfActivity extends PersonalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_detail_activity);
		// Header views are looked up inside top_bar and profile views inside detail_view, so their
		// ids resolve within those containers.
		backButton=(Button) findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		titleView=(TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		headImageView=(ImageView) findViewById(R.id.detail_view).findViewById(R.id.headimageview);
		
		nameTextView=(TextView) findViewById(R.id.detail_view).findViewById(R.id.nametext);
		infTextView=(TextView) findViewById(R.id.detail_view).findViewById(R.id.inftext);
		attentionButton=(Button) findViewById(R.id.detail_view).findViewById(R.id.button1);
		fansButton=(Button) findViewById(R.id.detail_view).findViewById(R.id.button2);
		niceButton=(Button) findViewById(R.id.detail_view).findViewById(R.id.button3);
		editButton=(Button) findViewById(R.id.detail_view).findViewById(R.id.inf_button);
		addButton=(Button) findViewById(R.id.detail_view).findViewById(R.id.attention_button);
		loveButton=(Button) findViewById(R.id.love_button);
		commentListButton=(Button) findViewById(R.id.comment_button);
		contentWebView=(WebView) findViewById(R.id.wv_other_list);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.setWebViewClient(new MyWebViewClient());
		setTabInf();
		getUserInf();
	}
	public void setTabInf() {
		Log.e("child___set", "___set");
		backButton.setVisibility(View.GONE);
		titleView.setText("我的腕表之家");
	}
	@Override
	protected void onResume() {
		// Runs before super.onResume; on first launch it follows onCreate's own call, so the
		// account is read twice at start.
		getUserInf();
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	public void getUserInf(){
		try {
			LoginUser loginUser = DataSingleton.getInstance(
					getApplication()).getAccount(getApplication());
			// Any exception while reading or applying the account is swallowed, leaving the views
			// as they were.
			setUserInf(loginUser);
		} catch (Exception e2) {
		}
	}
}
