package com.tellera.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.common.DataSingleton;
import com.http.activity.CommToolkit;
import com.selvador.interfaces.LoginUser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import watchportal.WatchPortal;

/**
 * Runs the watch-portal stand-in on a loopback port and points the app at it, before any app class
 * reads CommToolkit.ADDRESS_IP; helpers to wait for replies, read pages and tap their links.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
	protected static final WatchPortal portal;
	static {
		try {
			portal = WatchPortal.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("watchportal.address", portal.address());
	}

	/** Each test starts logged out, with a fresh DataSingleton bound to this test's application. */
	@Before
	public void freshSingleton() throws Exception {
		if (DataSingleton.getInstance() != null)
			DataSingleton.getInstance().Destruct();
		DataSingleton.getInstance(RuntimeEnvironment.getApplication()).removeAccount(RuntimeEnvironment.getApplication());
	}

	/** Logs in at the stand-in and keeps the account, as the login screen does. */
	protected static LoginUser logIn(String username, String password) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(CommToolkit.loginurl).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		LoginUser user = new LoginUser();
		try (InputStream is = conn.getInputStream()) {
			user.fillDataFromJSON(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
		DataSingleton.getInstance().setAccount(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Idles the main looper until the condition holds, so AsyncTask replies and posts arrive. */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out waiting for a reply", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** An intent with the extras a screen's callers put in (name, value, ...). */
	protected static Intent extras(String... kv) {
		Intent it = new Intent();
		for (int i = 0; i < kv.length; i += 2)
			it.putExtra(kv[i], kv[i + 1]);
		return it;
	}

	/** The screen built with those extras and set up as Android would. */
	protected static <T extends Activity> T start(Class<T> c, String... kv) {
		return Robolectric.buildActivity(c, extras(kv)).setup().get();
	}

	/** The next activity's intent that a started, checked to be of class c. */
	protected static Intent started(Activity a, Class<?> c) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertTrue("no activity started", it != null);
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	/** The next activity that a started, built from its intent. */
	protected static <T extends Activity> T follow(Activity a, Class<T> expected) {
		return Robolectric.buildActivity(expected, started(a, expected)).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String get(String url) throws Exception {
		try (InputStream is = new URL(url).openStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The links of the page that the web view was last asked to load, fetched from the stand-in. */
	protected static List<String> links(WebView wv) throws Exception {
		List<String> links = new ArrayList<String>();
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(get(shadowOf(wv).getLastLoadedUrl()));
		while (m.find())
			links.add(m.group(1).replace("&amp;", "&"));
		return links;
	}

	/** Taps the first link of the web view's page that holds the text, as the WebView would. */
	protected static String tap(WebView wv, String part) throws Exception {
		for (String link : links(wv)) {
			if (link.contains(part)) {
				shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
				return link;
			}
		}
		throw new AssertionError("no link with " + part + " on " + shadowOf(wv).getLastLoadedUrl());
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null && v.performClick());
	}

	/** A server reply handed to the screen's CommTask, for the codes the stand-in never gives. */
	protected static void reply(Activity a, String result) throws Exception {
		Constructor<?> k = Class.forName(a.getClass().getName() + "$CommTask").getDeclaredConstructor(a.getClass());
		k.setAccessible(true);
		Message m = new Message();
		m.what = 1;
		Bundle b = new Bundle();
		b.putString("result", result);
		m.setData(b);
		((Handler.Callback) k.newInstance(a)).handleMessage(m);
	}
}
