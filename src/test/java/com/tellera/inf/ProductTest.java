/*
 * Drives the product screen, its picture grid and its large-picture pager against the local
 * portal, checking texts, prices, thumbnails, the love toggle, page links and swipe paging. Each
 * test builds its screen with start or product, then uses idleUntil to wait for AsyncTask replies
 * and image loads before it asserts. Love state lives in the portal's shared loves map, keyed by
 * user id, so a test adds or removes the entry it depends on first. Logging in is logIn followed
 * by a pause and resume of the screen's controller, as after coming back from the login screen.
 */
package com.tellera.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The product, its picture grid and its large pictures. */
public class ProductTest extends PortalTest {
	/**
	 * Compares by the resource id that the Robolectric shadow records for the background drawable,
	 * so R.drawable.xh_h against R.drawable.xh tells loved from not loved.
	 */
	static int bg(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * computeIfAbsent puts in an empty concurrent set on first use and returns the same set later,
	 * so a test can seed or clear a user's loved product ids before a screen asks the portal.
	 */
	static Set<String> loves(String uid) {
		return portal.loves.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
	}

	/**
	 * brandDetail becomes non-null once the product reply is parsed, so callers can read texts and
	 * prices without racing the request.
	 */
	static BrandDetailActivity product(String pid) {
		BrandDetailActivity a = start(BrandDetailActivity.class, "pid", pid);
		idleUntil(() -> a.brandDetail != null);
		return a;
	}

	@Test
	public void productShowsNamesPricesAndPictures() {
		BrandDetailActivity a = product("1");
		assertEquals("爱彼皇家橡树计时", text(a, R.id.editText1));
		assertEquals("26331ST.OO.1220ST.02", text(a, R.id.editText2));
		assertEquals("¥245,000 HK$262,000 €28,900",
				text(a, R.id.price1) + " " + text(a, R.id.price2) + " " + text(a, R.id.price3));
		assertEquals("3", text(a, R.id.countTextView));
		// Pictures arrive after the text, so wait until the large picture and logo have drawables
		// and the third thumbnail's background has become a downloaded bitmap.
		idleUntil(() -> a.largeImageView.getDrawable() != null && a.logoImageView.getDrawable() != null
				&& a.imageButon3.getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, a.imageButon2.getVisibility());
	}

	@Test
	public void pricesFallBackToUsdAndThumbnailsStopAtThree() {
		BrandDetailActivity noEuro = product("3");
		// Product 3 has no euro price, so the third price slot falls back to the US dollar price;
		// with one picture the second thumbnail is hidden.
		assertEquals("$21,300", text(noEuro, R.id.price3));
		assertEquals("1", text(noEuro, R.id.countTextView));
		assertEquals(View.GONE, noEuro.imageButon2.getVisibility());
		BrandDetailActivity rmbOnly = product("8");
		// Product 8 has only a yuan price: both other slots show the no-price text, in the plain
		// detail colour.
		assertEquals("暂无", text(rmbOnly, R.id.price2));
		assertEquals("暂无", text(rmbOnly, R.id.price3));
		assertEquals(rmbOnly.getResources().getColor(R.color.detail_text_color), rmbOnly.<TextView>findViewById(R.id.price3).getCurrentTextColor());
		BrandDetailActivity four = product("4");
		assertEquals("4", text(four, R.id.countTextView));
		assertEquals(View.VISIBLE, four.imageButon3.getVisibility());
		idleUntil(() -> four.imageButon3.getBackground() instanceof BitmapDrawable);
		// Four pictures still show three thumbnails; the third opens the large pictures at
		// zero-based page 2.
		click(four, R.id.button3);
		Intent large = started(four, LargeHDImgListActivity.class);
		assertEquals(2, large.getIntExtra("selectedpage", -1));
		assertEquals("4", large.getStringExtra("productId"));
	}

	@Test
	public void loveAsksLoginFirstThenToggles() throws Exception {
		// Start from not loved whatever earlier tests left, so the first toggle after login must
		// turn love on.
		loves("1").remove("2");
		// The controller is kept so the screen can be paused and resumed after logging in.
		ActivityController<BrandDetailActivity> c = Robolectric.buildActivity(BrandDetailActivity.class, extras("pid", "2")).setup();
		BrandDetailActivity a = c.get();
		idleUntil(() -> a.brandDetail != null);
		// Logged out, the love button only opens the login screen.
		click(a, R.id.bar_love);
		started(a, UserLoginActivity.class);
		logIn("lisi", "123456");
		c.pause().resume();
		// The detail fetched again after resume must report favor "0", not loved, before the first
		// toggle.
		idleUntil(() -> "0".equals(a.brandDetail.favor));
		click(a, R.id.bar_love);
		// Each tap flips both the icon and the portal's set; checking the set proves the request
		// reached the server.
		idleUntil(() -> bg(a, R.id.bar_love) == R.drawable.xh_h);
		assertTrue(loves("1").contains("2"));
		click(a, R.id.bar_love);
		idleUntil(() -> bg(a, R.id.bar_love) == R.drawable.xh);
		assertFalse(loves("1").contains("2"));
	}

	@Test
	public void reviewButtonAndPageLinksOpenScreens() throws Exception {
		BrandDetailActivity a = product("1");
		click(a, R.id.bar_pl);
		assertEquals("1", started(a, BrandCommentActivity.class).getStringExtra("pid"));
		WebView wv = a.contentWbView;
		// The page's comment link opens the same review screen as the bottom bar button.
		tap(wv, "action=comment");
		assertEquals("1", started(a, BrandCommentActivity.class).getStringExtra("pid"));
		tap(wv, "action=user");
		started(a, UserLoginActivity.class);
		// The review detail link is passed whole as "pagram", with type commentDet telling the web
		// screen which page to show.
		String link = tap(wv, "action=productCommentDetail");
		Intent detail = started(a, CustomWebActivity.class);
		assertEquals(link, detail.getStringExtra("pagram"));
		assertEquals("commentDet", detail.getStringExtra("type"));
		tap(wv, "action=productComments");
		assertEquals("allcomments", started(a, CustomWebActivity.class).getStringExtra("type"));
		tap(wv, "action=shopList");
		Intent shops = started(a, ShopListActivity.class);
		assertEquals("1 爱彼", shops.getStringExtra("bid") + " " + shops.getStringExtra("bname"));
		logIn("lisi", "123456");
		String user = tap(wv, "action=user");
		// Logged in, the same user link opens the other user's screen with the uid cut from the
		// end of the link.
		assertEquals(user.replaceAll(".*uid=", ""), started(a, OtherUserDetailActivity.class).getStringExtra("curuserid"));
	}

	@Test
	public void pictureGridShowsThumbnailsAndOpensLargePicture() {
		BrandDetailActivity a = product("1");
		click(a, R.id.imageLinearlayout);
		PicsListActivity pics = follow(a, PicsListActivity.class);
		assertEquals("26331ST.OO.1220ST.02的图片", text(pics, R.id.tv_top));
		GridView grid = pics.findViewById(R.id.gridListView);
		assertEquals(3, grid.getCount());
		// Grid children exist only after layout and thumbnails load on their own, so wait for
		// three children and for the first and last pictures.
		idleUntil(() -> grid.getChildCount() == 3 && thumb(grid, 0) && thumb(grid, 2));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent large = started(pics, LargeHDImgListActivity.class);
		assertEquals(2, large.getIntExtra("selectedpage", -1));
		assertEquals("1", large.getStringExtra("productId"));
		assertEquals("26331ST.OO.1220ST.02", large.getStringExtra("titleStr"));
	}

	private static boolean thumb(GridView grid, int i) {
		return grid.getChildAt(i).findViewById(R.id.iv_img).getBackground() instanceof BitmapDrawable;
	}

	@Test
	public void gridLoveNeedsLoginAndIsHandedBack() throws Exception {
		// Product 11 starts loved by user 1, so after login the grid's love button must show loved
		// without a tap.
		loves("1").add("11");
		BrandDetailActivity a = product("11");
		click(a, R.id.imageLinearlayout);
		// Peek instead of taking the intent, so it can be handed back to receiveResult as the
		// request that started the grid.
		Intent toGrid = shadowOf(a).peekNextStartedActivityForResult().intent;
		ActivityController<PicsListActivity> c = Robolectric.buildActivity(PicsListActivity.class, toGrid).setup();
		PicsListActivity pics = c.get();
		click(pics, R.id.bar_love_list);
		started(pics, UserLoginActivity.class);
		logIn("lisi", "123456");
		c.pause().resume();
		idleUntil(() -> bg(pics, R.id.bar_love_list) == R.drawable.xh_h);
		click(pics, R.id.bar_love_list);
		idleUntil(() -> bg(pics, R.id.bar_love_list) == R.drawable.xh);
		assertFalse(loves("1").contains("11"));
		click(pics, R.id.bar_love_list);
		idleUntil(() -> bg(pics, R.id.bar_love_list) == R.drawable.xh_h);
		assertTrue(loves("1").contains("11"));
		// Back finishes the grid with RESULT_OK; handing that result to the product screen must
		// leave its love icon showing loved.
		click(pics, R.id.bn_ret);
		assertTrue(pics.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pics).getResultCode());
		shadowOf(a).receiveResult(toGrid, Activity.RESULT_OK, shadowOf(pics).getResultIntent());
		assertEquals(R.drawable.xh_h, bg(a, R.id.bar_love));
	}

	private static LargeHDImgListActivity large(String pid, int page) {
		// extras only puts strings, so the int selectedpage is added on its own.
		Intent it = extras("titleStr", "爱彼", "productId", pid);
		it.putExtra("selectedpage", page);
		LargeHDImgListActivity a = Robolectric.buildActivity(LargeHDImgListActivity.class, it).setup().get();
		shown(a, page);
		return a;
	}

	private static void shown(LargeHDImgListActivity a, int page) {
		// Done when the flipper reports the page and that page's ImageView holds a picture, since
		// loading follows the page change.
		idleUntil(() -> a.mVF.getPageNo() == page && picture(a, page));
	}

	/**
	 * Child index equals page index in the flipper.
	 */
	private static boolean picture(LargeHDImgListActivity a, int page) {
		return ((ImageView) a.mVF.getChildAt(page)).getDrawable() != null;
	}

	/** A swipe of dx, dy pixels in 40 ms, as the touch screen hands it to the activity. */
	private static void swipe(Activity a, float dx, float dy) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down at (400, 300), a move halfway at 20 ms, then move and up at the end; for dx = -300
		// x goes 400, 250, 100.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300 + dy / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400 + dx, 300 + dy, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 300 + dy, 0));
	}

	@Test
	public void largePicturesShowChosenAndSwipe() {
		LargeHDImgListActivity a = large("1", 1);
		assertEquals("爱彼的图片", text(a, R.id.tv_top));
		assertEquals(3, a.mVF.getChildCount());
		assertEquals(1, a.mVF.getDisplayedChild());
		// A 300 px swipe to the left shows the next page; one to the right goes back.
		swipe(a, -300, 0);
		shown(a, 2);
		assertEquals(2, a.mVF.getDisplayedChild());
		swipe(a, 300, 0);
		shown(a, 1);
	}

	@Test
	public void picturesLandOnTheirOwnPagesAndFailuresSaySo() throws Exception {
		LargeHDImgListActivity a = large("4", 1);
		// Picture index 3 points at a path the portal does not serve, so its download fails.
		a.brandList.brandArray.get(3).bigUrl = portal.address() + "/none.png";
		swipe(a, -300, 0);
		Thread.sleep(500); // page 2's picture is in, not yet put on its page
		swipe(a, -300, 0); // page 3's picture can't be had
		idleUntil(() -> "操作失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getDialogById(1)); // the loading dialog is removed
		// The failed page's ImageView stays empty.
		assertNull(((ImageView) a.mVF.getChildAt(3)).getDrawable());
	}

	@Test
	public void swipesStopAtEndsAndKeepTwoPictures() {
		LargeHDImgListActivity a = large("4", 0);
		// A short swipe, a swipe with a large vertical part and a rightward swipe on the first
		// page all leave the current index at 0.
		swipe(a, -60, 0);
		swipe(a, -300, 250);
		swipe(a, 300, 0);
		idleFor(100);
		assertEquals(0, a.iCurImg);
		for (int page = 1; page < 4; page++) {
			swipe(a, -300, 0);
			shown(a, page);
		}
		// A further left swipe on the last page keeps the index at 3.
		swipe(a, -300, 0);
		idleFor(100);
		assertEquals(3, a.iCurImg);
		// After reaching page 3, page 1's picture has been dropped while page 2's is still held.
		assertNull(((ImageView) a.mVF.getChildAt(1)).getDrawable());
		assertTrue(picture(a, 2));
	}
}
