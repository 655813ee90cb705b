/*
 * Tests the brand, little-series, style-list, shop-list and dealer-map screens, each of which
 * shows a portal page in a web view whose links open other screens or the dialer. tapped reloads
 * the current page, taps a matching link through the web view's client and returns the next
 * started intent. assertOpens and assertDials then check that intent, and tab checks which tab
 * button looks selected and which page it loaded.
 */
package com.tellera.inf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URI;

import org.junit.Test;

/** The brand, little series, style list, shop list and dealer map screens. */
public class SeriesTest extends PortalTest {
	/**
	 * Screens use one of two web view ids, so try the list view's id and fall back to the shop
	 * list's.
	 */
	private static WebView web(Activity a) {
		WebView wv = a.findViewById(R.id.wv_other_list);
		return wv != null ? wv : a.findViewById(R.id.wv_shop_list);
	}

	private static String page(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	private static String app(String path) {
		return portal.address() + "/app/" + path;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_top)).getText().toString();
	}

	/** Taps the page's link holding the text and returns the intent it started (null: none). */
	private static Intent tapped(Activity a, String part) throws Exception {
		// The reload also makes the encoded URL the last loaded one, which links reads to fetch
		// the page.
		web(a).loadUrl(new URI(page(a)).toASCIIString()); // as a WebView sends a raw title: UTF-8 %XX
		tap(web(a), part);
		// Null means the tapped link started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps a link the page doesn't have: nothing opens and nothing breaks. */
	private static void tapsWrongLink(Activity a, String query) {
		// The client must report the unknown link as handled and start no screen.
		assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), page(a) + "?" + query));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static void assertOpens(Class<?> c, Intent it, String... extras) {
		assertEquals(c.getName(), it.getComponent().getClassName());
		// Arguments come as name, value pairs; the name doubles as the assertion message.
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(extras[i], extras[i + 1], it.getStringExtra(extras[i]));
	}

	private static void assertDials(String number, Intent it) {
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:" + number, it.getDataString());
	}

	/** Clicks tab n (1-4), checks it alone looks selected and that it loaded the path. */
	private static void tab(Activity a, int n, String path) {
		int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
		click(a, ids[n - 1]);
		// Only the clicked tab's background is something other than a ColorDrawable; for tab(a, 2,
		// ...) only button2 may differ.
		for (int i = 0; i < 4; i++)
			assertEquals("tab " + (i + 1) + " selected", i == n - 1,
					!(a.findViewById(ids[i]).getBackground() instanceof ColorDrawable));
		assertEquals(app(path), page(a));
	}

	// The brand, opened by the brand list with brandid and brandname.

	@Test
	public void brandOpensTheStyleListOfASeries() throws Exception {
		BrandSeriesActivity a = start(BrandSeriesActivity.class, "brandid", "1", "brandname", "爱彼");
		assertEquals("爱彼", title(a));
		assertEquals(app("seriesList/t/android/bid/1"), page(a));
		// A series link with nolittle=1 skips the little series and opens the style list as type
		// 1.
		assertOpens(BrandWatchStyleViewActivity.class, tapped(a, "nolittle=1"),
				"type", "1", "sid", "2", "bid", "1", "title", "千禧");
	}

	@Test
	public void brandTabsAndTheirLinks() throws Exception {
		BrandSeriesActivity a = start(BrandSeriesActivity.class, "brandid", "1", "brandname", "爱彼");
		// A series link with nolittle=0 opens the little-series screen, with its sid passed as
		// both sid and seriesid.
		assertOpens(BrandSmallSeriesActivity.class, tapped(a, "nolittle=0"),
				"sid", "1", "seriesid", "1", "intro", "1", "brandid", "1", "title", "皇家橡树");
		tapsWrongLink(a, "sid=1&title=x");
		tab(a, 2, "productList/t/android/bid/1");
		assertOpens(BrandDetailActivity.class, tapped(a, "pid=2"), "pid", "2");
		tab(a, 3, "shopList/t/android/bid/1");
		// The shop tab's tel link opens the dialer with digits only.
		assertDials("861065123456", tapped(a, "tel="));
		assertOpens(MapViewActivity.class, tapped(a, "id=2"), "id_", "2");
		tab(a, 4, "BrandIntro/t/android/bid/1");
		tab(a, 1, "seriesList/t/android/bid/1");
	}

	// A little series, opened by the brand's nolittle=0 link.

	@Test
	public void littleSeriesOpensTheStyleListOfALittleSeries() throws Exception {
		BrandSmallSeriesActivity a = start(BrandSmallSeriesActivity.class,
				"sid", "1", "intro", "1", "brandid", "1", "seriesid", "1", "title", "皇家橡树");
		assertEquals("皇家橡树", title(a));
		assertEquals(app("littleList/t/android/sid/1/bid/1"), page(a));
		assertOpens(BrandWatchStyleViewActivity.class, tapped(a, "lid=2"),
				"type", "2", "sid", "1", "lid", "2", "title", "离岸型");
	}

	@Test
	public void littleSeriesTabsAndTheirLinks() throws Exception {
		BrandSmallSeriesActivity a = start(BrandSmallSeriesActivity.class,
				"sid", "5", "intro", "1", "brandid", "6", "seriesid", "5", "title", "海马");
		// intro 1 shows the fourth tab; intro 0 hides it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.button4).getVisibility());
		tab(a, 2, "productList/t/android/sid/5");
		assertOpens(BrandDetailActivity.class, tapped(a, "pid=5"), "pid", "5");
		tab(a, 3, "shopList/t/android/bid/6");
		assertDials("02163338888", tapped(a, "tel="));
		assertOpens(MapViewActivity.class, tapped(a, "id=4"), "id_", "4");
		tapsWrongLink(a, "name=x");
		tab(a, 4, "seriesintro/t/android/sid/5");

		BrandSmallSeriesActivity none = start(BrandSmallSeriesActivity.class,
				"sid", "4", "intro", "0", "brandid", "5", "seriesid", "4", "title", "名匠");
		assertEquals(View.GONE, none.findViewById(R.id.button4).getVisibility());
	}

	// The style list, type 1 from the brand, type 2 from a little series.

	@Test
	public void styleListOpensAProduct() throws Exception {
		BrandWatchStyleViewActivity a = start(BrandWatchStyleViewActivity.class,
				"sid", "2", "bid", "1", "title", "千禧", "type", "1");
		assertEquals("千禧", title(a));
		// The title goes into the page path as it is, not encoded.
		assertEquals(app("productList/t/android/bid/1/sid/2/title/千禧"), page(a));
		assertOpens(BrandDetailActivity.class, tapped(a, "pid=3"), "pid", "3");
	}

	@Test
	public void styleListOfALittleSeriesWithAndWithoutSeries() throws Exception {
		BrandWatchStyleViewActivity a = start(BrandWatchStyleViewActivity.class,
				"type", "2", "title", "离岸型", "sid", "1", "lid", "2");
		assertEquals(app("productList/t/android/lid/2/sid/1"), page(a));
		assertOpens(BrandDetailActivity.class, tapped(a, "pid=2"), "pid", "2");
		BrandWatchStyleViewActivity b = start(BrandWatchStyleViewActivity.class,
				"type", "2", "title", "海洋宇宙", "sid", "", "lid", "3");
		// An empty sid drops the sid part of the path.
		assertEquals(app("productList/t/android/lid/3"), page(b));
		BrandWatchStyleViewActivity c = start(BrandWatchStyleViewActivity.class, "type", "3", "title", "x");
		// Type 3 loads no page at all.
		assertNull(page(c));
	}

	// A brand's shops, opened from a product page with bid and the decoded bname.

	@Test
	public void shopListOpensTheDealerMap() throws Exception {
		ShopListActivity a = start(ShopListActivity.class, "bid", "6", "bname", "欧米茄");
		assertEquals("欧米茄店铺大全", title(a));
		assertEquals(app("shopList/t/android/bid/6"), page(a));
		assertOpens(MapViewActivity.class, tapped(a, "id=5"), "id_", "5");
	}

	@Test
	public void shopListDialsWithoutPlusAndDashes() throws Exception {
		ShopListActivity a = start(ShopListActivity.class, "bid", "1", "bname", "爱彼");
		// A number written with a plus and dashes is dialed as digits only.
		assertDials("862162880101", tapped(a, "tel=+86-21"));
		tapsWrongLink(a, "name=x");
	}

	// The dealer map, opened by a shop link with id_.

	@Test
	public void dealerMapShowsTheShopsAddress() throws Exception {
		MapViewActivity a = start(MapViewActivity.class, "id_", "1");
		assertEquals("经销商地图", title(a));
		assertEquals(app("shopMap/t/android/id/1"), page(a));
		// The fetched map page holds the shop's address.
		assertTrue(get(page(a)).contains("北京市东城区王府井大街138号"));
		click(a, R.id.bn_ret);
		assertTrue(a.isFinishing());
	}
}
