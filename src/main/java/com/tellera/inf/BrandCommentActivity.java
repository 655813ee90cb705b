/*
 * Lets a signed-in user post a review for the id passed as the "pid" extra, with 8 to 140
 * characters of text and one of three ratings. A watcher cuts the text back to 140 characters and
 * keeps the counter current. The three buttons store the rating and highlight the chosen one. Send
 * posts the form through CommTask. A reply with status "1" returns result 90 with isreload true
 * and closes the screen; other replies only show the server message.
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

import org.json.JSONException;
import org.json.JSONObject;

public class BrandCommentActivity extends TelleraActivity {
	private EditText mEditText;
	/**
	 * The launching intent must carry extras holding "pid"; the value is sent as from_id.
	 */
	private String pidString;
	private LoginUser loginUser;
	private CharSequence temp;
	private int mstart;
	private int mEnd;
	private TextView numTextView;

	private Button btn1;
	private Button btn2;
	private Button btn3;
	/**
	 * Rating from 1 to 3, sent as recommend; it starts at 1.
	 */
	private int btnType = 1;
	/**
	 * Returned as isreload; it becomes true after any reply with what 1, whatever its status.
	 */
	private boolean boolValue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brand_comment_activity);
		TextView tv = (TextView) findViewById(R.id.suggest_title_text);
		tv.setText("发表点评");

		pidString = this.getIntent().getExtras().getString("pid");
		numTextView = (TextView) findViewById(R.id.comment_count_text);
		mEditText = (EditText) findViewById(R.id.comment_edit_text);
		mEditText.requestFocus();
		mEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				mstart = mEditText.getSelectionStart();
				mEnd = mEditText.getSelectionEnd();
				// temp is the edited text itself; when it exceeds 140, everything over 140 is
				// removed from just before the cursor in one cut, and the cursor put where it began.
				if (temp.length() > 140) {
					// For example, pasting 10 characters at position 50 into 135 gives 145 with
					// the cursor at 60. tempSelection is then 55, and the range 55 to 60 is cut,
					// keeping the first 5 pasted characters.
					int tempSelection = mstart - (s.length() - 140);
					s.delete(tempSelection, mEnd);
					// setText runs the watcher again, now at 140, so nothing more is cut.
					mEditText.setText(s);
					// Puts the cursor back at the cut point after setText has replaced the
					// content.
					mEditText.setSelection(tempSelection);
					Toast.makeText(getApplication(), "字数不能超过140字",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the characters of the whole text, shown for example as 37/140.
				int wordcount = mEditText.getEditableText().toString().length();
				String countString = String.valueOf(wordcount) + "/140";
				numTextView.setText(countString);
			}
		});

		btn1 = (Button) findViewById(R.id.tuijian_btn);
		btn2 = (Button) findViewById(R.id.zhongli_btn);
		btn3 = (Button) findViewById(R.id.butuijian_btn);

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonSelect(1);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonSelect(2);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonSelect(3);
			}
		});
		buttonSelect(1);

		setBackAction();
		setSendAction();
	}

	/**
	 * Clears all three highlights before marking the chosen one; a type outside 1 to 3 is stored
	 * with none highlighted.
	 */
	public void buttonSelect(int type) {
		btnType = type;
		btn1.setBackgroundResource(R.color.hidecolor);
		btn2.setBackgroundResource(R.color.hidecolor);
		btn3.setBackgroundResource(R.color.hidecolor);
		if (btnType == 1) {
			btn1.setBackgroundResource(R.drawable.btn_select);
		}
		if (btnType == 2) {
			btn2.setBackgroundResource(R.drawable.btn_select);
		}
		if (btnType == 3) {
			btn3.setBackgroundResource(R.drawable.btn_select);
		}
	}

	public void setSendAction() {
		Button sendButton = (Button) findViewById(R.id.suggest_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					loginUser = DataSingleton
							.getInstance(getApplication()).getAccount(getApplication());
					// Without an account the login screen opens and nothing is sent; the user must
					// tap send again afterwards.
					if (loginUser == null) {
						Intent it = new Intent(BrandCommentActivity.this, UserLoginActivity.class);
						startActivity(it);
						return;
					} else {
						String sString = mEditText.getEditableText().toString();
						// Length counts Java chars, so any 8 characters pass, not only Chinese
						// ones.
						if (sString.length() < 8) {
							Toast.makeText(getApplication(), "至少输入8个汉字",
									Toast.LENGTH_SHORT).show();
						} else {
							CommTask commTask = new CommTask();
							Hashtable<String, String> pList = new Hashtable<String, String>();
							pList.put("loginid", loginUser.userid);
							pList.put("loginkey", loginUser.userkey);
							pList.put("contents", sString);
							pList.put("recommend", String.valueOf(btnType));
							pList.put("from_id", pidString);
							pList.put("PHPSESSID", "");
							commTask.commAsyncPostParams(getApplicationContext(),
									CommToolkit.commentBrandUrl, pList);

							// Shown after the request is issued; handleMessage hides it on any
							// reply.
							startLoading();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setBackAction() {
		Button backButton = (Button) findViewById(R.id.suggest_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("isreload", boolValue);
				it.putExtras(mBundle);
				// Result 90 is also used on success; the caller tells the two cases apart by
				// isreload.
				setResult(90, it);
				finish();
			}
		});
	}

	@Override
	public void onLoginSuccess() {
	}

	public class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			if (msg.what == 1) {
				// success
				Log.d("返回结果__com__",
						msg.getData().toString()
								+ msg.getData().get("message"));
				String reString = msg.getData().getString("result");
				JSONObject jsonObj;
				// Left as they are when the reply is not valid JSON, so the check below fails and
				// the failure message is shown.
				String statusString = null;
				String meString = "操作失败，请稍后再试";
				try {
					jsonObj = new JSONObject(reString);
					statusString = jsonObj.getString("status");
					meString = jsonObj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("1".equalsIgnoreCase(statusString)) {
					boolValue = true;
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("isreload", boolValue);
					it.putExtras(mBundle);
					setResult(90, it);
					finish();
				} else {
					// The screen stays open for another try, but leaving by back now reports
					// isreload true.
					boolValue = true;
				}
				// The server message, or the default failure text, is shown in both cases, even
				// after finish.
				Toast.makeText(getApplication(), meString,
						Toast.LENGTH_LONG).show();
			}
			return true;
		}
	}

	/**
	 * Paired with onPause so Baidu's stats SDK records each visible period of this screen.
	 */
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
