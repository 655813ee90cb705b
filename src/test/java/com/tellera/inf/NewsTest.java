/*
 * Covers the news tab, a news item and its comments screen against the portal. Links in the list
 * page and gallery items both open NewsDetailActivity with url and contentid. The detail page's
 * comment button and in-page links start different screens depending on login. A posted comment
 * reaches the portal and makes the page reload. The comment box keeps a 295-character limit and an
 * 8-character minimum, needs a login, and reports a key the portal refuses.
 */
package com.tellera.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.common.DataSingleton;
import com.selvador.interfaces.LoginUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import watchportal.WatchPortal;

public class NewsTest extends PortalTest {
	private static String article(String id) {
		// Article pages are addressed by contentid under the portal's address.
		return portal.address() + "/app/article/t/android/contentid/" + id;
	}

	/** The news item as the news tab opens it. */
	private static NewsDetailActivity detail(String url, String id) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		it.putExtra("url", url);
		it.putExtra("contentid", id);
		// The extra names are the ones InformationActivity.openNews sets.
		return Robolectric.buildActivity(NewsDetailActivity.class, it).setup().get();
	}

	private static WebView page(NewsDetailActivity d) {
		return (WebView) d.findViewById(R.id.wv_content);
	}

	private static String started(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void newsTabOpensItems() throws Exception {
		InformationActivity news = Robolectric.buildActivity(InformationActivity.class).setup().get();
		// Tapping a list link whose query has contentid=2 opens that item, and its page loads the
		// article URL.
		tap((WebView) news.findViewById(R.id.wv_zixun_list), "contentid=2");
		NewsDetailActivity d = follow(news, NewsDetailActivity.class);
		assertEquals(article("2"), shadowOf(page(d)).getLastLoadedUrl());
		assertEquals("2", d.contentid);

		Gallery gallery = (Gallery) news.findViewById(R.id.gallery);
		// The portal's focus list has two items, and item 1 points to article 3.
		idleUntil(() -> gallery.getCount() == 2);
		// No view is passed, since onItemClick reads only the position.
		gallery.performItemClick(null, 1, 1);
		Intent it = shadowOf(news).getNextStartedActivity();
		assertEquals(article("3"), it.getStringExtra("url"));
		assertEquals("3", it.getStringExtra("contentid"));
	}

	@Test
	public void newsItemCommentButton() {
		NewsDetailActivity d = detail(article("1"), "1");
		assertEquals(article("1"), shadowOf(page(d)).getLastLoadedUrl());
		click(d, R.id.bn_pl);
		IntentForResult it = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(NewsCommentsActivity.class.getName(), it.intent.getComponent().getClassName());
		assertEquals("1", it.intent.getStringExtra("id"));
	}

	@Test
	public void newsItemLinks() throws Exception {
		// An empty url leaves the page without any load.
		assertNull(shadowOf(page(detail("", "1"))).getLastLoadedUrl());
		NewsDetailActivity d = detail(article("1"), "1");
		WebView wv = page(d);
		// Each tapped link names its action: comments, opening the article in another app, and the
		// user center, which sends a logged-out user to login.
		tap(wv, "toComment");
		assertEquals("1", shadowOf(d).getNextStartedActivity().getStringExtra("id"));
		tap(wv, "toBrowser");
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(article("1"), view.getDataString());
		tap(wv, "toUserCenter");
		assertEquals(UserLoginActivity.class.getName(), started(d));

		logIn("wangwu", "654321");
		// Logged in, a user-center link with user_id passes that id on as curuserid.
		tap(wv, "toUserCenter&user_id=1");
		assertEquals("1", shadowOf(d).getNextStartedActivity().getStringExtra("curuserid"));
		String all = tap(wv, "allComment");
		CustomWebActivity comments = follow(d, CustomWebActivity.class);
		// The comments screen keeps the tapped link as pagramString and loads the comment list for
		// the same contentid.
		assertEquals(all, comments.pagramString);
		assertEquals(portal.address() + "/app/articleComments/t/android/contentid/1",
				shadowOf(comments.contentWebView).getLastLoadedUrl());
	}

	@Test
	public void commentOnNewsPosts() throws Exception {
		LoginUser me = logIn("lisi", "123456");
		NewsDetailActivity d = detail(article("2"), "2");
		click(d, R.id.bn_pl);
		// Peeked rather than taken, so follow can still build the comments screen and the same
		// intent can carry its result back later.
		Intent asked = shadowOf(d).peekNextStartedActivity();
		NewsCommentsActivity c = follow(d, NewsCommentsActivity.class);
		((EditText) c.findViewById(R.id.reply_edit_text)).setText("机械表的保养说得很清楚");
		click(c, R.id.suggest_send_button);
		idleUntil(c::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		WatchPortal.Post p = portal.newsComments.get(portal.newsComments.size() - 1);
		// The stored post carries the article id as target, the user's id and the text.
		assertEquals("2|" + me.userid + "|机械表的保养说得很清楚", p.target + "|" + p.uid + "|" + p.text);
		// Result code 50 with isreload true is what makes the detail page reload, as the reload
		// count below confirms.
		assertEquals(50, shadowOf(c).getResultCode());
		assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("isreload", false));

		shadowOf(d).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(1, shadowOf(page(d)).getReloadInvocations());
	}

	@Test
	public void newsCommentRules() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NewsCommentsActivity.class).putExtra("id", "1");
		NewsCommentsActivity c = Robolectric.buildActivity(NewsCommentsActivity.class, it).setup().get();
		EditText edit = (EditText) c.findViewById(R.id.reply_edit_text);
		TextView counter = (TextView) c.findViewById(R.id.replay_text2);
		int before = portal.newsComments.size();
		// The counter reads remaining/limit: 295/295 when empty, 285/295 after ten characters.
		assertEquals("295/295", counter.getText().toString());
		edit.setText("一二三四五六七八九十");
		assertEquals("285/295", counter.getText().toString());
		edit.setText("字".repeat(295));
		edit.setSelection(295);
		// A character typed past 295 is refused with a toast, and the counter shows 0 left.
		edit.getText().insert(295, "多");
		assertEquals("字".repeat(295), edit.getText().toString());
		assertEquals("0/295", counter.getText().toString());
		assertEquals("字数不能超过295字", ShadowToast.getTextOfLatestToast());
		edit.setText("字".repeat(200));
		edit.setSelection(100);
		// Pasting 3000 characters into 200 keeps only the 95 that fit, and the cursor ends after
		// them at 100 + 95 = 195.
		edit.getText().insert(100, "多".repeat(3000));
		assertEquals("字".repeat(100) + "多".repeat(95) + "字".repeat(100), edit.getText().toString());
		assertEquals(195, edit.getSelectionStart());
		click(c, R.id.suggest_send_button);
		// Sending while logged out opens the login screen instead.
		assertEquals(UserLoginActivity.class.getName(), started(c));

		LoginUser me = logIn("lisi", "123456");
		edit.setText("一二三四五六七");
		click(c, R.id.suggest_send_button);
		// Seven characters is below the minimum of eight.
		assertEquals("内容不少于8个汉字", ShadowToast.getTextOfLatestToast());

		// With a stale key the portal refuses the comment: the screen stays open, toasts failure
		// and stores nothing.
		me.userkey = "stale";
		DataSingleton.getInstance().setAccount(RuntimeEnvironment.getApplication(), me);
		edit.setText("一二三四五六七八");
		click(c, R.id.suggest_send_button);
		idleUntil(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
		assertEquals(before, portal.newsComments.size());

		click(c, R.id.suggest_back_button);
		assertTrue(c.isFinishing());
		// Back also returns code 50, but with isreload false, and starts no other screen.
		assertEquals(50, shadowOf(c).getResultCode());
		assertFalse(shadowOf(c).getResultIntent().getBooleanExtra("isreload", true));
		assertNull(shadowOf(c).getNextStartedActivity());
	}
}
