/*
 * Collects email, password and nickname, checks them locally and posts them to the register URL
 * through CommTask. On a successful reply, the parsed LoginUser is stored as the current account
 * in DataSingleton. The screen then finishes with result code 200 and "isreload" true. On failure
 * the server's message is shown and the form stays open. The back button also finishes with code
 * 200, carrying whatever boolValue holds at that moment.
 */
package com.tellera.inf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RigisterActivity extends TelleraActivity {
	private EditText emailText;           //注册帐号
	private EditText passwordText;        //注册密码
	private EditText nicknameText;        //注册昵称
	private Button regButton;             //注册按钮
	private boolean boolValue=false;         //判断注册是否成功标志
	private ScrollView mScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_detail_register);
		setBackAction();
		TextView textView=(TextView) findViewById(R.id.title_text);
		textView.setText("快速注册");
		emailText=(EditText) findViewById(R.id.email_text);
		passwordText=(EditText) findViewById(R.id.password_text);
		nicknameText=(EditText) findViewById(R.id.nickname_text);
		mScrollView=(ScrollView) findViewById(R.id.loginform);
		// Fires on both gaining and losing focus, scrolling the form down 30 pixels each time.
		nicknameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					mScrollView.scrollBy(0,30);
			}
		});
		regButton=(Button) findViewById(R.id.reg_button);
		regButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registerAction();
			}
		});
	}
	public void setBackAction(){
		Button mbackButton=(Button) findViewById(R.id.back_button);
		mbackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing focus here also fires the nickname focus listener when that field held
				// focus.
				emailText.clearFocus();
		        passwordText.clearFocus();
		        nicknameText.clearFocus();
				Intent it =new Intent();
				Bundle mBundle=new Bundle();
				mBundle.putBoolean("isreload", boolValue);
				it.putExtras(mBundle);
				// Code 200 rather than RESULT_OK; the caller has to check for 200 and then read
				// "isreload".
				setResult(200, it);
				finish();
			}
		});
	}
	public void registerAction(){
		String emailString=emailText.getEditableText().toString();
		String passwordString=passwordText.getEditableText().toString();
		String nickString=nicknameText.getEditableText().toString();
		// Checks run in order: any empty field shows the empty-field message, then a password
		// under 6 characters is refused, and only then is the request sent.
		if(emailString.length()==0||passwordString.length()==0||nickString.length()==0){
			Toast.makeText(getApplication(), R.string.error_login_empty, Toast.LENGTH_LONG).show();
		}else{
			if(passwordString.length()<6){
				Toast.makeText(getApplication(), "密码不少于6位", Toast.LENGTH_LONG).show();
			}else{
		CommTask task=new CommTask();
		Hashtable<String, String>params=new Hashtable<String, String>();
		params.put("email", emailString);
		params.put("password", passwordString);
		params.put("username", nickString);
		params.put("PHPSESSID","");
		// The reply arrives in CommTask.handleMessage, which also hides the loading indicator
		// started next.
		task.commAsyncPostParams(getApplication(), CommToolkit.registerUrl, params);
		startLoading();
		}
		}
	}
	private class CommTask extends CommToolkit{

		@Override
		public boolean handleMessage(Message msg) {
			stopLoading();
			if(msg.what==1){
				Bundle mBundle=msg.getData();
			    String result=mBundle.getString("result");
			    String mesString="操作失败，请稍后再试";
			    String sucString=null;
			    // Both the JSON fields and the LoginUser parse can fail on their own. The first
			    // failure is only printed, and leaves the failure message to show; the second is
			    // ignored entirely.
			    LoginUser loginUser=null;
			    Log.e("msg____", "test"+result);
			    try {
					JSONObject jsonObj=new JSONObject(result);
					mesString=jsonObj.getString("message");
					sucString=jsonObj.getString("success");
					Log.e("mesString___", mesString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// The object is built before parsing, so loginUser is only null below if the
					// constructor itself throws.
					loginUser=new LoginUser();
					loginUser.fillDataFromJSONForRegister(result);
				} catch (Exception e) {
				}
			    // Success is either code "0" from the parsed user or success "1" from the raw
			    // JSON; a reply with neither is a failure.
			    if (loginUser.code.equalsIgnoreCase("0")||"1".equalsIgnoreCase(sucString)) {
					try {
						Log.e("user_inf", "test_userinf"+loginUser.code+loginUser.userid);
						// A failure to store the account is only printed; the success toast and
						// finish still happen.
						DataSingleton.getInstance(getApplication()).setAccount(getApplication(),loginUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Toast.makeText(getApplication(), "注册成功", Toast.LENGTH_LONG).show();
					boolValue=true;
					
					// Finishes directly with the same result the back button would give, now with
					// "isreload" true.
					Intent it =new Intent();
					Bundle mbBundle=new Bundle();
					mbBundle.putBoolean("isreload", boolValue);
					it.putExtras(mbBundle);
					setResult(200, it);
					finish();
				}
			    else {
			    	// Resets the flag so a back press after a failed attempt reports "isreload"
			    	// false.
			    	boolValue=false;
					Toast.makeText(getApplication(), mesString, Toast.LENGTH_LONG).show();
				}
			}
			return true;
		}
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
@Override
public void onLoginSuccess() {
	
}
}
