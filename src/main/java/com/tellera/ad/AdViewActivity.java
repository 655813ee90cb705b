/*
 * Shows the ad_view_activity layout in a window with no title; the login callback does nothing.
 */
package com.tellera.ad;

import android.os.Bundle;
import android.view.Window;

import com.tellera.inf.R;
import com.tellera.inf.TelleraActivity;

public class AdViewActivity extends TelleraActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_view_activity);
	}

	@Override
	public void onLoginSuccess() {

	}

}
