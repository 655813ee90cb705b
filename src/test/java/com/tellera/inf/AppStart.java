/*
 * Runs the app in the test environment, from its launcher activity through to the news tab, and
 * prints each screen's visible views as text. It starts the launcher activity and idles 1.5
 * seconds. It then waits until the splash asks for a next activity and follows it to
 * MainTabActivity. Next it builds InformationActivity itself, waits for the gallery to get items,
 * and prints that screen along with every link found in its news page.
 */
package com.tellera.inf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): opens the manifest's launcher activity, idles through the
 * splash, follows each screen the app starts and prints what each one shows.
 */
public class AppStart extends PortalTest {
	@Test
	public void start() throws Exception {
		// Printed first, so the output shows which server address the screens were loaded from.
		System.out.println("watch-portal stand-in at " + portal.address());
		Intent launch = RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("com.tellera.inf");
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		show(splash);
		idleFor(1500);
		// Waits for the splash to request its next screen; follow then builds that screen.
		idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		MainTabActivity tabs = follow(splash, MainTabActivity.class);
		show(tabs);
		// The tab host would embed its first tab; Robolectric does not, so it is opened here.
		InformationActivity news = Robolectric.buildActivity(InformationActivity.class,
				new Intent(tabs, InformationActivity.class)).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) news.findViewById(R.id.gallery);
		// A non-empty gallery means the focus-picture reply has been handled, so the printout
		// includes its items.
		idleUntil(() -> gallery.getCount() > 0);
		show(news);
		for (String link : links((WebView) news.findViewById(R.id.wv_zixun_list)))
			System.out.println("    news link: " + link);
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "  ");
	}

	/**
	 * Hidden views and everything under them are skipped. An AdapterView prints only its item
	 * count and is not descended into. An ImageButton prints its id name and the resource name its
	 * drawable was made from. An empty TextView prints nothing, but any ViewGroup still recurses.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof WebView)
			System.out.println(indent + "web page: " + shadowOf((WebView) v).getLastLoadedUrl());
		else if (v instanceof AdapterView)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((AdapterView<?>) v).getCount() + " items");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		else if (v instanceof ImageButton)
			System.out.println(indent + "ImageButton " + v.getResources().getResourceEntryName(v.getId()) + ": "
					+ v.getResources().getResourceEntryName(shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId()));
		// Children are printed with the same indent as their parent, so each screen prints as a
		// flat list.
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
