/*
 * Drives the splash screen and the main tab screen. The splash reads its ad reply from the static
 * portal, so noAd puts the portal's ad fields back after each test. Ad types 2, 3, 4 and 6 are
 * checked by whether and when MainTabActivity or a browser intent starts. Tab switching, the login
 * redirect for guarded tabs, and the back-key quit dialog are covered too.
 */
package com.tellera.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.android.common.DataSingleton;
import com.selvador.interfaces.LoginUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashTabsTest extends PortalTest {
	/**
	 * Indexed by tab number, so BUTTONS[t] is the button for tab t.
	 */
	private static final int[] BUTTONS = {R.id.main_tab_button_0, R.id.main_tab_button_1, R.id.main_tab_button_2,
			R.id.main_tab_button_3, R.id.main_tab_button_4};

	@After
	public void noAd() {
		portal.adShow = false;
		portal.adType = "3";
		portal.adTime = "5";
		portal.adUrl = null;
	}

	/** The splash with the stand-in's ad reply in, before its 1.5 s are up. */
	private static TelleraAndroidActivity splash(String type, String time) {
		// A null type means the portal shows no ad; the type then falls back to "3" only so the
		// field is never null.
		portal.adShow = type != null;
		portal.adType = type == null ? "3" : type;
		portal.adTime = time;
		TelleraAndroidActivity s = Robolectric.buildActivity(TelleraAndroidActivity.class).setup().get();
		// The progress bar goes away once the ad reply has been handled, so callers start counting
		// the 1.5 s from here.
		idleUntil(() -> s.progressBar.getVisibility() == View.GONE);
		return s;
	}

	@Test
	public void splashOpensTabsAfterDelayAndReply() {
		TelleraAndroidActivity s = splash(null, "5");
		// 1400 ms in, the splash must still be waiting; 100 ms more crosses the 1.5 s mark and the
		// tabs open.
		idleFor(1400);
		assertNull(shadowOf(s).peekNextStartedActivity());
		idleFor(100);
		started(s, MainTabActivity.class);
		assertNull(s.findViewById(R.id.ad_web_view));
	}

	@Test
	public void adTypes() throws Exception {
		// type 3: jumps on by itself once its page is in (its time is padded, see mainActivityAfterAdView)
		TelleraAndroidActivity jumping = splash("3", "1");
		idleFor(1500);
		WebView jw = (WebView) jumping.findViewById(R.id.ad_web_view);
		// Reporting the page as loaded starts this splash's own countdown, which is checked at the
		// end of the test after the other ad types have run.
		shadowOf(jw).getWebViewClient().onPageFinished(jw, shadowOf(jw).getLastLoadedUrl());
		long jumpStart = System.currentTimeMillis();

		// a web ad: its page and a close button that opens the tabs; its links wait for the page
		TelleraAndroidActivity web = splash("2", "5");
		idleFor(1500);
		WebView wv = (WebView) web.findViewById(R.id.ad_web_view);
		assertEquals(portal.address() + "/app/adPage", shadowOf(wv).getLastLoadedUrl());
		// Tapped before onPageFinished, the link must do nothing: no activity starts within the
		// next 500 ms.
		tap(wv, "toBrowser");
		idleFor(500);
		assertNull(shadowOf(web).peekNextStartedActivity());
		// The close button sits inside the ad bar view, so it is found through that bar.
		web.findViewById(R.id.ad_view_bar).findViewById(R.id.bn_ret).performClick();
		started(web, MainTabActivity.class);

		TelleraAndroidActivity linked = splash("2", "5");
		idleFor(1500);
		WebView lv = (WebView) linked.findViewById(R.id.ad_web_view);
		// Once the page is reported loaded, links take effect.
		shadowOf(lv).getWebViewClient().onPageFinished(lv, shadowOf(lv).getLastLoadedUrl());
		String link = tap(lv, "toBrowser");
		started(linked, MainTabActivity.class);
		idleFor(500);
		// The browser receives everything after "url=" in the tapped link, taken raw up to the
		// link's end, 500 ms after the tabs open.
		assertEquals(link.substring(link.indexOf("url=") + 4), shadowOf(linked).getNextStartedActivity().getDataString());

		// type 4: the tabs, then the ad's URL in a browser 500 ms later
		portal.adUrl = portal.address() + "/app/article/t/android/contentid/2";
		TelleraAndroidActivity browser = splash("4", "5");
		idleFor(1500);
		started(browser, MainTabActivity.class);
		// The browser intent must not start together with the tabs.
		assertNull(shadowOf(browser).peekNextStartedActivity());
		idleFor(500);
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(portal.adUrl, view.getDataString());

		// type 6: no ad, straight on to the tabs
		TelleraAndroidActivity none = splash("6", "5");
		idleFor(1500);
		started(none, MainTabActivity.class);
		assertNull(none.findViewById(R.id.ad_web_view));

		assertNull(shadowOf(jumping).peekNextStartedActivity());
		// Waits up to 20 s of wall time for the type-3 jump, stepping the looper 10 ms and
		// sleeping 50 ms each round, because its timer runs in real time.
		while (shadowOf(jumping).peekNextStartedActivity() == null && System.currentTimeMillis() - jumpStart < 20000) {
			idleFor(10);
			Thread.sleep(50);
		}
		started(jumping, MainTabActivity.class);
	}

	@Test
	public void tabsSwitch() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		click(tabs, R.id.main_tab_button_4);
		// Clicking a tab button selects the tab with the same index.
		assertEquals(4, host.getCurrentTab());
		// The selected tab shows its "_s" icon and the others their plain one.
		assertIcon(tabs, 4, R.drawable.tab5_s);
		assertIcon(tabs, 0, R.drawable.tab1);
	}

	@Test
	public void loginTabsAndBack() throws Exception {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity tabs = c.get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		click(tabs, R.id.main_tab_button_1);
		// As a guest, tabs 2 and 3 open the login screen and leave tab 1 selected.
		for (int t : new int[] {2, 3}) {
			click(tabs, BUTTONS[t]);
			assertEquals(UserLoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
			assertEquals(1, host.getCurrentTab());
		}
		// An account with a code and user id but no key still counts as logged out for tab 3.
		LoginUser keyless = new LoginUser();
		keyless.code = "0";
		keyless.userid = "1";
		DataSingleton.getInstance().setAccount(tabs, keyless);
		click(tabs, R.id.main_tab_button_3);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		logIn("lisi", "123456");
		// Pausing and resuming after login selects tab 3, the one last asked for, now that a key
		// is stored.
		c.pause().resume();
		assertEquals(3, host.getCurrentTab());
		assertIcon(tabs, 3, R.drawable.tab4_s);
		assertIcon(tabs, 1, R.drawable.tab2);
		click(tabs, R.id.main_tab_button_2);
		assertEquals(2, host.getCurrentTab());
		// Once logged in, tab 2 no longer sends the user to the login screen.
		assertNull(shadowOf(tabs).getNextStartedActivity());

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出软件?", shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 否
		idleFor(0);
		assertFalse(tabs.isFinishing());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 是
		idleFor(0);
		assertTrue(tabs.isFinishing());
	}

	private static void assertIcon(MainTabActivity tabs, int tab, int drawable) {
		ImageButton b = (ImageButton) tabs.findViewById(BUTTONS[tab]);
		// Compares the resource the button's drawable was built from, not pixel data.
		assertEquals(drawable, shadowOf(b.getDrawable()).getCreatedFromResId());
	}
}
