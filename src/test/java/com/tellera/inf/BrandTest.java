/*
 * Exercises the brand list screen against the portal that PortalTest serves: its rows, name
 * fallbacks, icons from the file cache or the network, the grouping of brand JSON,
 * pull-to-refresh, and a reply that is not JSON. Before each test a new ImageFileCache and touch
 * mode are set, and both are restored afterwards. The tests read and change the shared
 * DataSingleton brand list directly, to steer whether BrandActivity requests the list. Helpers
 * build the activity, wait for 10 list rows, and render or click brand i at position i + 1, which
 * skips the header.
 */
package com.tellera.inf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.DataSingleton;
import com.http.activity.CommToolkit;
import com.http.activity.ImageFileCache;
import com.selvador.interfaces.BrandType;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The brand list (BrandActivity, RefreshListView, the icon file cache). */
public class BrandTest extends PortalTest {
	/**
	 * The cache the app held before each test, put back in restore so later tests see it.
	 */
	private final ImageFileCache appCache = TelleraActivity.fileCache;

	/** A finger on the screen keeps it in touch mode, as on a phone, so the list has no selection. */
	@Before
	public void touchModeAndFreshCache() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The cache directory is only set up when fileFor first needs it.
		TelleraActivity.fileCache = new ImageFileCache(); // in this test's empty storage
	}

	@After
	public void restore() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		TelleraActivity.fileCache = appCache;
	}

	private static List<BrandType> brands() {
		return DataSingleton.getInstance().brandMgr.brandArray;
	}

	/** Opened as MainTabActivity's brand tab does. */
	private static BrandActivity open() {
		return Robolectric.buildActivity(BrandActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class)).setup().get();
	}

	private static BrandActivity loaded() {
		BrandActivity a = open();
		// Ten rows is the pull header plus the nine brands in the server's list.
		idleUntil(() -> a.brandListView.getCount() == 10);
		return a;
	}

	/** The row of the i-th brand (position i + 1, after the pull header). */
	private static View row(BrandActivity a, int i) {
		return a.brandListView.getAdapter().getView(i + 1, null, a.brandListView);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent clickRow(BrandActivity a, int i) {
		// Position and id are both i + 1, because the header takes position 0.
		a.brandListView.performItemClick(row(a, i), i + 1, i + 1);
		return shadowOf(a).getNextStartedActivity();
	}

	private static BrandType brand(String id, String img) {
		BrandType b = new BrandType();
		b.brandid = id;
		b.name = "名" + id;
		b.ename = "Name" + id;
		b.img = img;
		return b;
	}

	private static void pull(RefreshListView lv, int dy) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10, then MOVE and UP at 10 + dy, so the finger travels dy pixels and the
		// header moves a third of that.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	@Test
	public void brandListShowsBrandsWithIconsAndOpensOne() {
		BrandActivity a = loaded();
		View row = row(a, 0);
		assertEquals("Audemars Piguet", text(row, R.id.tv_ename));
		assertEquals("爱彼", text(row, R.id.tv_name));
		BrandType first = brands().get(0);
		// Icons load asynchronously. The row is rendered again after waiting, to compare against
		// the drawable now set on the brand.
		idleUntil(() -> first.mIcon != null);
		assertSame(first.mIcon, ((ImageView) row(a, 0).findViewById(R.id.iv_brand)).getDrawable());
		// Downloading also saved the icon in this test's file cache.
		assertNotNull(TelleraActivity.fileCache.getImage(first.img));
		Intent it = clickRow(a, 0);
		assertEquals(BrandSeriesActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("brandid"));
		assertEquals("爱彼", it.getStringExtra("brandname"));
	}

	@Test
	public void blankNamesFallBackToTheOtherName() {
		BrandActivity a = loaded();
		View moser = row(a, 3); // name " "
		assertEquals("H. Moser & Cie", text(moser, R.id.tv_ename));
		assertEquals(" ", text(moser, R.id.tv_name));
		// When the Chinese name is blank, the brandname extra falls back to the English name.
		assertEquals("H. Moser & Cie", clickRow(a, 3).getStringExtra("brandname"));
		View tianwang = row(a, 7); // ename " "
		assertEquals("天王", text(tianwang, R.id.tv_ename));
		assertEquals("天王", text(tianwang, R.id.tv_name));
	}

	@Test
	public void parseBrandListGroupsByLetterAToZ() throws Exception {
		// Expected "A1 Anull B2 Z9 ": an empty object still gives an entry with a null id,
		// lower-case z is listed as Z, brand 3 from the b group does not appear next to B, and #
		// is dropped.
		DataSingleton.getInstance().brandMgr.parseBrandList("{\"z\":[{\"brandid\":\"9\",\"name\":\"n\",\"ename\":\"e\"}],"
				+ "\"B\":[{\"brandid\":\"2\"}],\"b\":[{\"brandid\":\"3\"}],\"#\":[{\"brandid\":\"4\"}],"
				+ "\"A\":[{\"brandid\":\"1\"},{}]}");
		StringBuilder got = new StringBuilder();
		for (BrandType b : brands())
			got.append(b.firstLetter).append(b.brandid).append(' ');
		assertEquals("A1 Anull B2 Z9 ", got.toString());
		try {
			// A number inside a group makes parsing throw ClassCastException instead of being
			// skipped.
			DataSingleton.getInstance().brandMgr.parseBrandList("{\"A\":[{\"brandid\":\"1\"},5]}");
			fail("a non-object item parsed");
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void eightCachedBrandsShowWithoutARequestFewerAreDownloaded() {
		// The cached URL is only in the file cache and the missing one is nowhere, so any icon
		// must have come from the cache.
		String cached = portal.address() + "/img/only-in-cache.png", missing = portal.address() + "/img/missing.png";
		TelleraActivity.fileCache.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), cached);
		for (int i = 0; i < 8; i++)
			brands().add(brand("c" + i, i == 0 ? cached : missing));
		BrandActivity a = open();
		assertNull("no request, no spinner", a.dialog);
		// With eight brands already held, nothing is requested: the header plus eight rows.
		assertEquals(9, a.brandListView.getCount());
		assertEquals("Namec0", text(row(a, 0), R.id.tv_ename));
		idleUntil(() -> brands().get(0).mIcon != null); // from the file cache: the server has none
		assertNull(brands().get(1).mIcon);

		// With seven brands held, the activity asks the server again, and the list becomes the
		// server's nine brands.
		brands().remove(7);
		BrandActivity b = open();
		assertNotNull("a request", b.dialog);
		idleUntil(() -> b.brandListView.getCount() == 10);
		assertEquals(View.GONE, b.progressBar.getVisibility());
		assertEquals("1", brands().get(0).brandid);
	}

	@Test
	public void pullDownPastTheHeaderRefreshesTheList() {
		BrandActivity a = loaded();
		RefreshListView lv = a.brandListView;
		View head = lv.getAdapter().getView(0, null, lv);
		TextView tips = head.findViewById(R.id.head_tipsTextView);
		// The header was added unselectable, so adapter position 0 reports disabled.
		assertFalse("header clickable", lv.getAdapter().isEnabled(0));
		// Emptied, so only the refresh can fill the list again.
		brands().clear();
		// A 3-pixel drag moves the header by 1 pixel, so it stays hidden and no refresh starts.
		pull(lv, 3);
		assertTrue(head.getPaddingTop() < 0);
		assertEquals(View.GONE, a.progressBar.getVisibility());
		// 1000 pixels gives a 333-pixel pull, which the test relies on to pass the header height,
		// so letting go refreshes.
		pull(lv, 1000);
		assertEquals(0, head.getPaddingTop());
		assertEquals("正在刷新...", tips.getText().toString());
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		// Nine brands back means the refresh reply has arrived. The header checks that follow show
		// onRefreshComplete has reset it.
		idleUntil(() -> brands().size() == 9);
		assertTrue(head.getPaddingTop() < 0);
		assertEquals("下拉刷新", tips.getText().toString());
		assertTrue(((TextView) head.findViewById(R.id.head_lastUpdatedTextView)).getText().toString().startsWith("最近更新:"));
		assertEquals(10, lv.getCount());
	}

	@Test
	public void aReplyThatIsNoBrandListIsToldInAToast() {
		String url = CommToolkit.brandListUrl;
		// An HTML page instead of JSON. The URL is a static field, so finally restores it for the
		// other tests.
		CommToolkit.brandListUrl = portal.address() + "/app/BrandIntro/t/android/bid/1"; // a page, not JSON
		try {
			BrandActivity a = open();
			idleUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(View.GONE, a.progressBar.getVisibility());
			// A reply that fails to parse adds nothing to the brand list.
			assertEquals(0, brands().size());
		} finally {
			CommToolkit.brandListUrl = url;
		}
	}
}
