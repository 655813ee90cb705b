/*
 * Lets a signed-in user write a comment on one news item and post it. The item id comes from the
 * launching intent. A text watcher keeps the remaining-character label in step with the edit box
 * and trims any input over 295 characters. The send button checks the stored account and a minimum
 * length, then posts asynchronously. CommTask reads the server reply, and both it and the back
 * button return result code 50 with an "isreload" flag, so the caller knows whether a comment was
 * added.
 */
package com.tellera.inf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 				新闻评论
 *
 */
public class NewsCommentsActivity extends TelleraActivity{

	private EditText mEditText;
	private Button sendButton;
	/**
	 * Set in beforeTextChanged and read in afterTextChanged, so the two watcher callbacks share it
	 * within one edit.
	 */
	private CharSequence temp;
	/**
	 * Selection bounds captured in afterTextChanged; they give the end of the cut and the base for
	 * the cursor position after trimming.
	 */
	private int mstart ;
	private int mEnd ;
	private TextView numTextView;
	/**
	 * Kept between clicks: if loading the account throws, the value from an earlier click stays in
	 * use.
	 */
	private LoginUser loginUser;
	private String idString;
	/**
	 * Sent back as "isreload". Only a reply with code "0" sets it to true, and a failed post sets
	 * it back to false.
	 */
	private boolean boolValue = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reply_comment_activity);
		//get intent pragrams
		Bundle bundle = getIntent().getExtras();
		// Content id of the news item; it is posted unchanged as the "id" parameter.
		idString = bundle.getString("id");
		// Set title bar
		((TextView)findViewById(R.id.suggest_title_text)).setText("发表评论");
		((TextView)findViewById(R.id.replay_text1)).setText("在此输入您评论");
		sendButton = (Button)findViewById(R.id.suggest_send_button);
		numTextView = (TextView)findViewById(R.id.replay_text2);
		// Starts at the full allowance because the box is empty.
		numTextView.setText("295/295");
		mEditText = (EditText)findViewById(R.id.reply_edit_text);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts characters, not words: with 10 characters typed the label reads
				// "285/295".
				int wordcount = NewsCommentsActivity.this.mEditText.getEditableText().toString().length();
				String countString = String.valueOf((295 - wordcount))+"/295";
				numTextView.setText(countString);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
				NewsCommentsActivity.this.temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				NewsCommentsActivity.this.mstart = NewsCommentsActivity.this.mEditText.getSelectionStart();
				NewsCommentsActivity.this.mEnd = NewsCommentsActivity.this.mEditText.getSelectionEnd();
				// temp is the CharSequence passed to beforeTextChanged, the edited text itself. When
				// its length is over 295, everything over 295 is removed from just before the
				// selection start in one cut.
				if (temp.length() > 295) {
					// Example: pasting 10 characters at offset 100 into 290 characters gives a
					// length of 300 and an mstart of 110. tempSelection is then 105, so the cut
					// from 105 to 110 drops the last 5 pasted characters.
					int tempSelection = NewsCommentsActivity.this.mstart - (s.length() - 295);
					s.delete(tempSelection, NewsCommentsActivity.this.mEnd);
					// setText fires the watcher again. On that pass the length is back at the
					// limit, so the branch does not run again.
					NewsCommentsActivity.this.mEditText.setText(s);
					// Puts the cursor where the cut began after the text is replaced.
					NewsCommentsActivity.this.mEditText.setSelection(tempSelection);
					Toast.makeText(NewsCommentsActivity.this.getApplication(), "字数不能超过295字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		setBackAction();
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Looked up on every click, so a login done after this screen opened is picked
					// up.
					loginUser = DataSingleton.getInstance(getApplication()).getAccount(getApplication());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without an account the login screen opens and nothing is posted; the typed text
				// stays in the box.
				if (loginUser == null) {
					Intent intent = new Intent(NewsCommentsActivity.this, UserLoginActivity.class);
					startActivity(intent);
				}else {
					String contentString = mEditText.getText().toString();
					CommTask task = new CommTask();
					Hashtable <String, String> params = new Hashtable<String, String>();
					//add pragrams
					if(contentString.length() < 8){
						Toast.makeText(getApplication(), "内容不少于8个汉字", Toast.LENGTH_SHORT).show();
					} else {
						params.put("uid", loginUser.userid);
						params.put("key", loginUser.userkey);
						params.put("type", "news");
						params.put("c", contentString);
						params.put("id", idString);
						params.put("PHPSESSID", "");
						// The reply comes back through CommTask.handleMessage, which stops the
						// loading indicator started on the next line.
						task.commAsyncPostParams(getApplicationContext(),
								CommToolkit.newsCommentUrl, params);
						startLoading();
					}

				}

			}

		});
	}

	/**
	 * Back leaves with result code 50 and the current boolValue, which is false unless a post has
	 * succeeded.
	 */
	public void setBackAction(){
		Button backButton = (Button)findViewById(R.id.suggest_back_button);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();    
				mBundle.putBoolean("isreload", boolValue);      
				it.putExtras(mBundle);
				// Code 50 is the value NewsDetailActivity checks before it reads "isreload".
				setResult(50, it);
				NewsCommentsActivity.this.finish();
			}
		});
	}

	@Override
	public void onLoginSuccess() {

	}

	/**
	 * Handles the reply to the post: the indicator is stopped for any message, but only a message
	 * whose what is 1 is read as a result.
	 */
	public class CommTask extends CommToolkit{
		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			if(msg.what == 1){
				final String key = "result";
				Log.d("返回结果____", msg.getData().toString());
				String reString = msg.getData().getString(key);
				String statusString = null;
				try {					
					// The body is expected to be a JSON array whose first object carries "code";
					// on a parse error statusString stays null.
					JSONArray jsonArray = new JSONArray(reString);
					statusString = jsonArray.getJSONObject(0).getString("code");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Comparing from the literal keeps a null status on the failure branch instead of
				// throwing.
				if ("0".equalsIgnoreCase(statusString)) {
					Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
					// On success this screen closes with isreload true, so the news page reloads.
					boolValue = true;
					Intent it = new Intent();
					Bundle mBundle = new Bundle();    
					mBundle.putBoolean("isreload", boolValue);      
					it.putExtras(mBundle);
					setResult(50, it);
					NewsCommentsActivity.this.finish();
				}else {
					// The screen stays open after a failure, so the same text can be sent again.
					boolValue = false;
					Toast.makeText(getApplication(), "评论失败", Toast.LENGTH_SHORT).show();
				}
			}


			// Reports every message as handled, including those with other what values.
			return true;
		}
	}

	//baidu statics start method
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the StatService.onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	//baidu statics end method
}
