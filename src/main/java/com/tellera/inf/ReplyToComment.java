/*
 * Lets a user post a comment on the item given as "wid", or a reply to comment "cid" when both cid
 * and the decoded username are non-empty. In reply mode the editor starts with a "回复@name:"
 * prefix, and the text watcher keeps the text from shrinking below it. The same watcher updates an
 * n/140 counter and trims text over 140 characters. The send button needs a stored account: with
 * none it opens the login screen; otherwise it posts through CommTask, whose handleMessage sets
 * boolValue, which the back button returns to the caller as "isreload".
 */
package com.tellera.inf;

import android.app.Activity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyToComment extends TelleraActivity {
	private TextView topTextView;
	private Button sendButton;
	private EditText mEditText;
	private CharSequence temp;
	private String widString;
	private String cidString;
	private String userName;
	private String holderString;
	/**
	 * Set true only by a successful send; the back button reports it to the caller as "isreload".
	 */
	private boolean boolValue=false;
private int mstart;
private int mEnd;
private LoginUser loginUser;
private TextView countText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reply_comment_activity);
		Bundle mBundle=getIntent().getExtras();
		widString=mBundle.getString("wid");
		cidString=mBundle.getString("cid");
		try {
			userName=URLDecoder.decode(mBundle.getString("username"),"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		topTextView=(TextView) findViewById(R.id.suggest_title_text);
		topTextView.setText("回复点评");
		sendButton=(Button) findViewById(R.id.suggest_send_button);
		countText=(TextView) findViewById(R.id.replay_text2);
		mEditText=(EditText) findViewById(R.id.reply_edit_text);
		// In reply mode with username "Ann", the editor starts as "回复@Ann:" (7 characters) with
		// the cursor placed after it.
		if(cidString.length()!=0&&userName.length()!=0){
			holderString="回复@"+userName+":";
			mEditText.setText(holderString);
			mEditText.setSelection(holderString.length());
		}
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The count covers the whole text, prefix included, so a reply to "Ann" starts at
				// 7/140.
				int wordcount=mEditText.getEditableText().toString().length();
				String countString=String.valueOf(wordcount)+"/140";
				countText.setText(countString);
				// keep the "reply @user:" prefix from being deleted
				if(cidString.length()!=0&&userName.length()!=0){
				// The prefix is guarded by length only: any text shorter than it is replaced by
				// the full prefix, and that setText runs this watcher again.
				if(mEditText.getText().length()<holderString.length()){
				mEditText.setText(holderString);
				}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			// Keeps the edited text itself, which afterTextChanged checks against the 140 limit.
			temp=s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mstart=mEditText.getSelectionStart();
				mEnd=mEditText.getSelectionEnd();
				// Over 140, everything over 140 is removed from just before the cursor in one cut,
				// and the cursor is put where the cut began.
				if(temp.length()>140){
					// Example: 143 characters with the cursor at 50 gives tempSelection 50 - 3 =
					// 47, so characters 47 to 50 are deleted, leaving 140.
					int tempSelection=mstart-(s.length()-140);
					s.delete(tempSelection, mEnd);
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
					Toast.makeText(getApplication(), "字数不能超过140字", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	    setBackAction();
	    sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The account is read on each click, so a login made in between is picked up;
					// a failed read leaves the field's previous value, null at first.
					loginUser = DataSingleton.getInstance(
							getApplication()).getAccount(getApplication());

				} catch (Exception e) {
					e.printStackTrace();	
				}
				if(loginUser==null){
					Intent intent=new Intent(ReplyToComment.this, UserLoginActivity.class);
					startActivity(intent);
				}else{
				String contentString=mEditText.getText().toString();
				CommTask task=new CommTask();
				Hashtable<String, String>params=new Hashtable<String, String>();
				// A new comment (no cid and no username) needs at least 8 characters and puts no
				// login fields in the body; a reply skips the length check and adds cid, loginid
				// and loginkey.
				if(cidString.length()==0&&userName.length()==0){
					if(contentString.length()<8){
						Toast.makeText(getApplication(), "至少输入8个汉字", Toast.LENGTH_SHORT).show();
						return;
					}else{
						params.put("comment", contentString);
						params.put("wid", widString);
						params.put("PHPSESSID","");
					}	
				}else{
					params.put("comment", contentString);
					params.put("wid", widString);
					params.put("cid", cidString);
					params.put("loginid", loginUser.userid);
					params.put("loginkey", loginUser.userkey);
			          params.put("PHPSESSID","");
				}
				// In both modes the login id and key also go into the URL path, as
				// .../loginid/<id>/loginkey/<key>.
				String loadUrlString=CommToolkit.replyCommentUrl+"loginid/"+loginUser.userid+"/loginkey/"+loginUser.userkey;
				Log.e("最终url___",CommToolkit.replyCommentUrl);
				task.commAsyncPostParams(getApplicationContext(), loadUrlString, params);
				// The loading indicator shown here is hidden first thing in
				// CommTask.handleMessage.
				startLoading();
			}
			}
		});
	}
	public void setBackAction(){
		Button backButton=(Button) findViewById(R.id.suggest_back_button);
		 backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it =new Intent();
				Bundle mBundle=new Bundle();
				mBundle.putBoolean("isreload", boolValue);
				it.putExtras(mBundle);
				// RESULT_OK is returned whether or not anything was sent; the caller tells the
				// cases apart by "isreload".
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
	}
	@Override
protected void onResume() {
	super.onResume();
	StatService.onResume(this);
}
@Override
public void onPause() {
	super.onPause();
	StatService.onPause(this);
}
public class CommTask extends CommToolkit{

		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			// Only what == 1 is handled as a server reply. Status "1" means sent; any other status
			// shows the server's "msg", or a failure message when the reply can't be read.
			if(msg.what==1){
			Bundle mBundle=msg.getData();
			String reString=mBundle.getString("result");
			String statusString=null;
			String mesString="操作失败，请稍后再试";
			try {
				JSONObject jsonObj=new JSONObject(reString);
				statusString=jsonObj.getString("status");
				mesString=jsonObj.getString("msg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Comparing from the literal keeps a null status, left by a parse failure, on the
			// failure branch.
			if("1".equalsIgnoreCase(statusString)){
				Toast.makeText(getApplication(), "发送成功", Toast.LENGTH_SHORT).show();
				boolValue=true;
				// Registers the back listener again; it reads boolValue when clicked, so going
				// back now reports "isreload" true.
				setBackAction();
			}
			else{
				boolValue=false;
				Toast.makeText(getApplication(), mesString, Toast.LENGTH_SHORT).show();
			}
			}
			return true;
		}	
	}

@Override
public void onLoginSuccess() {
	
}
}
