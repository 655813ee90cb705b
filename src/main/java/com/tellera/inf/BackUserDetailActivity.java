/*
 * Builds the user detail screen from user_detail_activity by binding the inherited view fields. It
 * then makes the top-bar back button visible and has it close the screen.
 */
package com.tellera.inf;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BackUserDetailActivity extends PersonalActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_detail_activity);

		// Each lookup searches only inside the top_bar or detail_view container, so the ids must
		// sit under those containers; a miss returns null and fails when the view is used.
		backButton = (Button) findViewById(R.id.top_bar).findViewById(
				R.id.bn_ret);
		titleView = (TextView) findViewById(R.id.top_bar).findViewById(
				R.id.tv_top);
		headImageView = (ImageView) findViewById(R.id.detail_view)
				.findViewById(R.id.headimageview);
		nameTextView = (TextView) findViewById(R.id.detail_view).findViewById(
				R.id.nametext);
		infTextView = (TextView) findViewById(R.id.detail_view).findViewById(
				R.id.inftext);
		attentionButton = (Button) findViewById(R.id.detail_view).findViewById(
				R.id.button1);
		fansButton = (Button) findViewById(R.id.detail_view).findViewById(
				R.id.button2);
		niceButton = (Button) findViewById(R.id.detail_view).findViewById(
				R.id.button3);
		editButton = (Button) findViewById(R.id.detail_view).findViewById(
				R.id.inf_button);
		addButton = (Button) findViewById(R.id.detail_view).findViewById(
				R.id.attention_button);

		loveButton = (Button) findViewById(R.id.love_button);
		commentListButton = (Button) findViewById(R.id.comment_button);
		contentWebView = (WebView) findViewById(R.id.wv_other_list);
		// Runs last because it uses backButton, which is bound above.
		setTabInf();

	}

	public void setTabInf() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BackUserDetailActivity.this.finish();
			}
		});
	}
}
