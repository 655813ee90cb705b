/*
 * Base activity for the app's screens. It hides the title bar and offers a progress bar overlay
 * that is inflated once and then shown or hidden. Subclasses must implement onLoginSuccess, and
 * they share the static image cache and the isEnd flag.
 */
package com.tellera.inf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.http.activity.ImageFileCache;

public abstract class TelleraActivity extends Activity {

	public static boolean isEnd=false;
	protected static final int DIALOG_WELCOME_KW = 10000;
	protected static final int DIALOG_LOADING_KW = 10002;
	protected static final int DIALOG_REGISTER_KW = 10003;
	protected static final int DIALOG_LOGIN_OUT_KW = 10004; // 退出登录
	protected static final int DIALOG_ATTENTION_KW = 10001;

	/**
	 * Static, so every subclass uses the same cache; TelleraAndroidActivity calls its
	 * ImageFileCache() method on each resume.
	 */
	public static ImageFileCache fileCache = new ImageFileCache(); 
	
	/**
	 * Stays null until the first startLoading, and stopLoading checks it to tell whether the bar
	 * exists yet.
	 */
	public View dialog=null;
	public ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public abstract void onLoginSuccess();

	public void startLoading() {

		if (dialog == null) {

			LayoutInflater mInflater = getLayoutInflater();
			// Passing the decor view as root attaches the layout to it, so the bar sits over
			// whatever content view the subclass set; this happens once per instance.
			dialog = mInflater.inflate(R.layout.progress_bar,
					(ViewGroup) getWindow().getDecorView());

			progressBar = (ProgressBar) dialog.findViewById(R.id.prog_bar);

		}
		// Later calls reuse the same bar and only make it visible again.
		progressBar.setVisibility(View.VISIBLE);
		
	}

	public void stopLoading() {

		// Before any startLoading there is nothing to hide, so the call does nothing.
		if (dialog != null) {
			progressBar.setVisibility(View.GONE);
			Log.e("stopLoading", "stop");
		}
	
	}

}
