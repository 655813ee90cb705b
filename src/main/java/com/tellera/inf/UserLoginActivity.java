/*
 * Login screen that reads an email and a password and posts them, with an empty PHPSESSID, to the
 * login URL. A reply code "0" stores the account in DataSingleton and returns result code 100 with
 * isreload true. The back button returns the same code with isreload taken from boolValue. The
 * register button replaces this screen with RigisterActivity, and reply codes "1" to "5" each show
 * their own toast and keep the screen open.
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
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import java.util.Hashtable;

public class UserLoginActivity extends TelleraActivity {

	public EditText emailView;
	public EditText passwordView;
	public Button loginButton;
	public Button registerButton;
	/**
	 * Becomes true only after a successful login; both exits send it as the isreload extra.
	 */
	private boolean boolValue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.user_login_activity);

		// Runs after setContentView because it looks up the back button in the layout just set.
		setButtonAction();

		emailView = (EditText) findViewById(R.id.emailText);
		passwordView = (EditText) findViewById(R.id.passwordText);

		loginButton = (Button) findViewById(R.id.login_button);
		registerButton = (Button) findViewById(R.id.rigister_button);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerAction();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAction();
			}
		});
	}

	public void registerAction() {
		Intent it = new Intent(this, RigisterActivity.class);
		startActivity(it);
		// Finishing here means that going back from registration skips this screen.
		finish();
	}

	public void setButtonAction() {

		Button bakcButton = (Button) findViewById(R.id.back_button);

		bakcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("isreload", boolValue);
				it.putExtras(mBundle);
				// Back and success both use result code 100, so the caller tells them apart only
				// by isreload.
				setResult(100, it);
				finish();

			}
		});

	}

	public void loginAction() {

		String emailStr = emailView.getEditableText().toString();
		String passwordStr = passwordView.getEditableText().toString();

		Log.e("username__", emailStr);

		// If either field is empty, only a toast is shown: no spinner and no request.
		if (emailStr.length() == 0 || passwordStr.length() == 0) {
			Toast.makeText(getApplication(), R.string.error_login_empty,
					Toast.LENGTH_LONG).show();
			return;
		}

		// handleMessage hides the spinner on every reply.
		super.startLoading();

		CommTask task = new CommTask();

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("username", emailStr); // data，传递的key/value
		params.put("password", passwordStr);
		params.put("PHPSESSID", "");
		task.commAsyncPostParams(getApplicationContext(), CommToolkit.loginurl,
				params);
	}

	@Override
	public void onLoginSuccess() {

	}

	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			UserLoginActivity.this.stopLoading();
			// A value of 1 means a reply with a "result" string arrived; anything else shows the
			// generic failure toast.
			if (msg.what == 1) {

				String res = msg.getData().getString("result");
				Log.e("test_login", "test" + res);
				LoginUser loginUser = null;
				try {
					loginUser = new LoginUser();
					loginUser.fillDataFromJSON(res);
					Log.e("code_", loginUser.code);
				} catch (Exception e) {
					Toast.makeText(getApplication(), "登录失败", Toast.LENGTH_LONG)
							.show();
				}
				// "0" means success. Codes outside "0" to "5" show no toast and leave the screen
				// as it is.
				if (loginUser.code.equalsIgnoreCase("0")) {

					try {
						// A failure to store the account is only printed, and the success path
						// still sets the result and finishes.
						DataSingleton.getInstance(getApplication()).setAccount(
								getApplication(), loginUser);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(getApplication(), "登录成功", Toast.LENGTH_LONG)
							.show();
					boolValue = true;
					Intent it = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("isreload", boolValue);
					it.putExtras(mBundle);
					setResult(100, it);
					finish();

				} else if (loginUser.code.equalsIgnoreCase("1")) {
					Toast.makeText(getApplication(), "邮箱错误", Toast.LENGTH_LONG)
							.show();

				} else if (loginUser.code.equalsIgnoreCase("2")) {
					Toast.makeText(getApplication(), "用户名错误",
							Toast.LENGTH_LONG).show();

				} else if (loginUser.code.equalsIgnoreCase("3")) {
					Toast.makeText(getApplication(), "密码错误", Toast.LENGTH_LONG)
							.show();

				} else if (loginUser.code.equalsIgnoreCase("4")) {
					Toast.makeText(getApplication(), "用户已被禁用", Toast.LENGTH_LONG)
							.show();

				} else if (loginUser.code.equalsIgnoreCase("5")) {
					Toast.makeText(getApplication(), "用户未激活", Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(getApplication(), "登录失败", Toast.LENGTH_LONG)
						.show();
			}
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the statistics service sees each visit to this
		// screen.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
