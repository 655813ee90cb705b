/*
 * Hosts five tabs, each its own activity, with a row of five image buttons acting as the tab bar.
 * A button click swaps the pressed and normal images and switches the TabHost. The third and
 * fourth tabs first need a stored account with code "0" and a non-empty userid and userkey.
 * Without one, the wanted tab is kept in wantCurTab and the login screen opens. On return,
 * onResume calls getNextActivity, which switches to the kept tab if the account is now valid. The
 * back key asks for confirmation before closing the app.
 */
package com.tellera.inf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.android.common.DataSingleton;
import com.selvador.interfaces.LoginUser;

public class MainTabActivity extends TabActivity {

	TabHost tabHost;
	TabHost.TabSpec tab1;
	TabHost.TabSpec tab2;
	TabHost.TabSpec tab3;
	TabHost.TabSpec tab4;
	TabHost.TabSpec tab5;
	/**
	 * Indexed in tab order; button i selects tab i.
	 */
	ImageButton[] bnBottom = new ImageButton[5];
	String loginType;

	/**
	 * Image for each button when its tab is not selected; the next array holds the selected images
	 * in the same order.
	 */
	private int[] normalResourcesForUser = { R.drawable.tab1, R.drawable.tab2,
			R.drawable.tab3, R.drawable.tab4, R.drawable.tab5 };

	private int[] pressResourcesForUser = { R.drawable.tab1_s,
			R.drawable.tab2_s, R.drawable.tab3_s, R.drawable.tab4_s,
			R.drawable.tab5_s };

	/**
	 * mCurTab is the tab on screen; wantCurTab is the tab last asked for, and it differs from
	 * mCurTab only while a login is pending.
	 */
	private int mCurTab = 0;
	private int wantCurTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_tab_activity);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tab1 = tabHost.newTabSpec("tab1");
		tab2 = tabHost.newTabSpec("tab2");
		tab3 = tabHost.newTabSpec("tab3");
		tab4 = tabHost.newTabSpec("tab4");
		tab5 = tabHost.newTabSpec("tab5");

		tab1.setIndicator("1").setContent(
				new Intent(this, InformationActivity.class));
		tab2.setIndicator("2").setContent(new Intent(this, BrandActivity.class));
		tab3.setIndicator("3").setContent(
				new Intent(this, DynamicActivity.class));
		tab4.setIndicator("4").setContent(
				new Intent(this, TabSelfInfActivity.class));
		tab5.setIndicator("5").setContent(new Intent(this, MoreActivity.class));

		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		tabHost.addTab(tab5);

		// --------
		bnBottom[0] = (ImageButton) findViewById(R.id.main_tab_button_0);
		bnBottom[1] = (ImageButton) findViewById(R.id.main_tab_button_1);
		bnBottom[2] = (ImageButton) findViewById(R.id.main_tab_button_2);
		bnBottom[3] = (ImageButton) findViewById(R.id.main_tab_button_3);
		bnBottom[4] = (ImageButton) findViewById(R.id.main_tab_button_4);

		for (int i = 0; i < pressResourcesForUser.length; i++) {

			final int j = i;
			bnBottom[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					boolean bValidUser = true;
					// Indices 2 and 3 are the third and fourth tabs, DynamicActivity and
					// TabSelfInfActivity.
					if (j == 2 || j == 3) {
						// these tabs require a logged-in user
						try {
							LoginUser user = DataSingleton.getInstance(
									getApplication()).getAccount(
									getApplication());
							Log.e("cur_rent", "test" + user.userid);

							// Any one of these counts as not logged in: a code other than 0, an
							// empty userid, an empty userkey, or any exception raised while
							// reading the account.
							if (!user.code.equalsIgnoreCase("0")
									|| user.userid.length() == 0
									|| user.userkey.length() == 0) {
								bValidUser = false;
							}
						} catch (Exception e) {
							bValidUser = false;
							e.printStackTrace();
						}
					}
					
					if (bValidUser == true) {

						// The old button is reset before the new one is pressed; when j equals
						// mCurTab, the second call restores the pressed image.
						bnBottom[mCurTab].setImageResource(normalResourcesForUser[mCurTab]);
						bnBottom[j].setImageResource(pressResourcesForUser[j]);
						tabHost.setCurrentTab(j);

						mCurTab = j;
						wantCurTab = mCurTab;
						
					} else {
						wantCurTab = j;
						Intent intent = new Intent(MainTabActivity.this,
								UserLoginActivity.class);
						
						startActivity(intent);
					}
				}
			});
		}

		// Selects the first tab at start through the same listener a user tap uses.
		bnBottom[mCurTab].performClick();
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		long exitTime = 0L;

		boolean ret = false;
		// Only the key-down of back is handled and consumed here; every other event goes to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ConfirmExit();
			}

			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	public void ConfirmExit() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle("退出");

		ad.setMessage("是否退出软件?");

		// The positive button only closes the dialog.
		ad.setPositiveButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {

			}

		});

		ad.setNegativeButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
				
				// Sets the shared flag before finishing; TelleraActivity reads it.
				TelleraActivity.isEnd = true;
				
				MainTabActivity.this.finish();

			}

		});

		ad.show();// 显示

	}

	@Override
	public void onResume() {
		super.onResume();
		getNextActivity();
		
		// Re-runs the listener for the current tab so its button shows pressed; if that tab needs
		// a login and the account is no longer valid, this opens the login screen again.
		bnBottom[mCurTab].performClick();
	}

	public void getNextActivity() {
		
		Log.e("start__another", "t"+ mCurTab+wantCurTab);
		// Nothing to do unless a click was turned away for lack of a login.
		if (mCurTab != wantCurTab) {
			
			
			try {
				LoginUser user = DataSingleton.getInstance(getApplication()).getAccount(getApplication());
				
				// Uses the same test as the click listener; if the login did not succeed, the tab
				// stays as it was.
				if (user.code.equalsIgnoreCase("0") && user.userid.length() != 0 && user.userkey.length() != 0) {
					
					bnBottom[mCurTab].setImageResource(normalResourcesForUser[mCurTab]);
					bnBottom[wantCurTab].setImageResource(pressResourcesForUser[wantCurTab]);
					tabHost.setCurrentTab(wantCurTab);
					
					mCurTab = wantCurTab;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
