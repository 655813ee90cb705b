/*
 * Drives the More tab and its detail pages against the portal from PortalTest. Logged out, the
 * menu shows seven rows, with a disabled blank separator at 2. Logged in, the account header takes
 * row 0, the separator moves to row 1, and row 6 asks to quit. The tests check which screen each
 * row starts, that a login result refreshes the header, that feedback reaches the portal with uid
 * 0 or 1, which page each detail type loads, and that back buttons finish their screens. Helpers
 * lay out the ListView's rows through its shadow and click them by position.
 */
package com.tellera.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.DataSingleton;
import com.http.activity.CommToolkit;
import com.tellera.ad.AdViewActivity;

import org.junit.Test;
import watchportal.WatchPortal;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoreTest extends PortalTest {

	@Test
	public void loggedOutMenuOpensEachScreen() throws Exception {
		MoreActivity m = start(MoreActivity.class);
		ListView l = m.findViewById(R.id.settingList);
		// Row 2 is a single space, a separator that the adapter reports disabled.
		String[] rows = {"登录", "注册", " ", "建议反馈", "关于我们", "新浪微博", "友情推荐"};
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], rowText(m, i));
		assertFalse(l.getAdapter().isEnabled(2));
		open(m, 0);
		ShadowActivity.IntentForResult login = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Login and registration are started for a result, login with request code 21.
		assertEquals(21, login.requestCode);
		open(m, 1);
		assertEquals(RigisterActivity.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
		for (int i = 3; i <= 6; i++) {
			open(m, i);
			// Rows 3 to 6 start the detail screen with type extras 1 to 4, in row order, so row i
			// carries i - 2.
			assertEquals("" + (i - 2), shadowOf(m).getNextStartedActivity().getStringExtra("type"));
		}
	}

	@Test
	public void loginResultShowsTheAccountHeader() throws Exception {
		MoreActivity m = start(MoreActivity.class);
		open(m, 0);
		Intent login = shadowOf(m).getNextStartedActivity();
		// A cancelled login leaves the menu unchanged.
		shadowOf(m).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals("登录", rowText(m, 0));
		logIn("lisi", "123456");
		// Result code 100 with isreload true, once an account is stored, makes the menu show the
		// account header.
		shadowOf(m).receiveResult(login, 100, new Intent().putExtra("isreload", true));
		assertEquals("李四", header(m, R.id.name_text));
		assertEquals("男,北京,东城", header(m, R.id.info_text));
	}

	@Test
	public void loggedInMenuAndQuitAfterConfirming() throws Exception {
		logIn("lisi", "123456");
		MoreActivity m = start(MoreActivity.class);
		assertEquals("李四", header(m, R.id.name_text));
		assertEquals("男,北京,东城", header(m, R.id.info_text));
		ListView l = m.findViewById(R.id.settingList);
		// The avatar loads asynchronously, so the test waits for its drawable before going on.
		idleUntil(() -> ((ImageView) l.getChildAt(0).findViewById(R.id.head_image_view)).getDrawable() != null);
		assertFalse(l.getAdapter().isEnabled(1));
		for (int i = 2; i <= 5; i++) {
			assertEquals(new String[] {"建议反馈", "关于我们", "新浪微博", "友情推荐"}[i - 2], rowText(m, i));
			open(m, i);
			// With the header at row 0 and the separator at row 1, row i carries type i - 1.
			assertEquals("" + (i - 1), shadowOf(m).getNextStartedActivity().getStringExtra("type"));
		}
		// The positive button leaves the account in place. The negative one logs out and brings
		// back the login row.
		quit(m, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(DataSingleton.getInstance().getAccount(m));
		quit(m, DialogInterface.BUTTON_NEGATIVE);
		assertNull(DataSingleton.getInstance().getAccount(m));
		assertEquals("登录", rowText(m, 0));
	}

	@Test
	public void feedbackIsSentWithoutLogin() throws Exception {
		MoreDetailActivity d = start(MoreDetailActivity.class, "type", "1");
		String text = "建议" + System.nanoTime();
		((EditText) d.findViewById(R.id.suggest_text)).setText(text);
		click(d, R.id.suggest_send_button);
		// The screen finishes once the post has been handled. The portal records uid 0 when no one
		// is logged in.
		idleUntil(d::isFinishing);
		assertEquals("0", sent(text).uid);
	}

	@Test
	public void feedbackEmptyIsNotSentAndLoggedInCarriesTheUser() throws Exception {
		MoreDetailActivity e = start(MoreDetailActivity.class, "type", "1");
		// Counting posts before the click shows that an empty text sends nothing.
		int n = portal.feedback.size();
		click(e, R.id.suggest_send_button);
		UserTest.settle();
		assertEquals(n, portal.feedback.size());
		assertFalse(e.isFinishing());
		logIn("lisi", "123456");
		MoreDetailActivity d = start(MoreDetailActivity.class, "type", "1");
		String text = "建议" + System.nanoTime();
		((EditText) d.findViewById(R.id.suggest_text)).setText(text);
		click(d, R.id.suggest_send_button);
		idleUntil(d::isFinishing);
		assertEquals("1", sent(text).uid);
		MoreDetailActivity b = start(MoreDetailActivity.class, "type", "1");
		click(b, R.id.suggest_back_button);
		assertTrue(b.isFinishing());
	}

	@Test
	public void aboutWeiboAndRecommendPages() throws Exception {
		MoreDetailActivity about = page("2", "关于我们", R.id.us_webview, "file:///android_asset/aboutview.html");
		// Opening the asset shows the about page file exists among the app's assets.
		about.getAssets().open("aboutview.html").close();
		page("3", "新浪微博", R.id.sina_webview, CommToolkit.sinaWeiboUrl);
		MoreDetailActivity rec = page("4", "友情推荐", R.id.rec_webview, CommToolkit.recommentUrl);
		// tap returns the link it followed, and the recommend page hands that link to another app
		// with ACTION_VIEW.
		String link = tap(rec.findViewById(R.id.rec_webview), "showarticlelist");
		Intent view = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
	}

	@Test
	public void editProfileUserDetailAndAdOpenAndGoBack() throws Exception {
		MotifyUserInf e = start(MotifyUserInf.class);
		assertEquals("修改资料", ((TextView) e.findViewById(R.id.suggest_title_text)).getText().toString());
		// The edit-profile list has seven rows.
		assertEquals(7, ((ListView) e.findViewById(R.id.user_inf_List)).getAdapter().getCount());
		click(e, R.id.suggest_back_button);
		assertTrue(e.isFinishing());
		BackUserDetailActivity u = start(BackUserDetailActivity.class);
		assertEquals(View.VISIBLE, u.backButton.getVisibility());
		u.backButton.performClick();
		assertTrue(u.isFinishing());
		AdViewActivity ad = start(AdViewActivity.class);
		assertNotNull(ad.findViewById(R.id.ad_web_view));
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
	}

	/** Opens a More page of the type, checks its title and page, and that back closes it. */
	private static MoreDetailActivity page(String type, String title, int webView, String url) {
		MoreDetailActivity d = start(MoreDetailActivity.class, "type", type);
		assertEquals(title, ((TextView) d.findViewById(R.id.title_text)).getText().toString());
		assertEquals(url, shadowOf((WebView) d.findViewById(webView)).getLastLoadedUrl());
		// A second instance is used to test back, so the returned one stays open for the caller.
		MoreDetailActivity b = start(MoreDetailActivity.class, "type", type);
		click(b, R.id.back_button);
		assertTrue(b.isFinishing());
		return d;
	}

	private static View row(MoreActivity m, int i) {
		ListView l = m.findViewById(R.id.settingList);
		// populateItems lays out the ListView's children, so getChildAt returns the row at
		// position i.
		shadowOf(l).populateItems();
		return l.getChildAt(i);
	}

	private static void open(MoreActivity m, int i) {
		((ListView) m.findViewById(R.id.settingList)).performItemClick(row(m, i), i, i);
	}

	private static String rowText(MoreActivity m, int i) {
		return ((TextView) row(m, i).findViewById(R.id.cellText)).getText().toString();
	}

	private static String header(MoreActivity m, int id) {
		return ((TextView) row(m, 0).findViewById(id)).getText().toString();
	}

	private static void quit(MoreActivity m, int button) {
		// Row 6 is the quit row only while logged in.
		open(m, 6);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出此帐号？", shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		// Runs whatever the button click posted before the caller asserts.
		idleFor(0);
	}

	private static WatchPortal.Post sent(String text) {
		// orElseThrow fails the test when no post with exactly this text reached the portal. The
		// nanoTime suffix keeps texts from different tests apart.
		return portal.feedback.stream().filter(p -> p.text.equals(text)).findFirst().orElseThrow();
	}
}
