package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu's mobile analytics SDK, which no package registry serves. Analytics is not
 * rebuilt here: the screens report their resumes and pauses, and nothing is recorded or sent.
 */
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
