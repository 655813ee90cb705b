/*
 * Tests writing a product review, the review pages reached from product and article screens, and
 * replies to reviews, all against the local portal. Sent reviews land in portal.reviews and
 * replies in a post's replies list, and tests find them by exact text with posts. Results are
 * handed back to the opening screen with receiveResult, so its web view reloads can be counted.
 * staleKey leaves the device logged in with a key the portal refuses, which drives the
 * login-needed toast path.
 */
package com.tellera.inf;

import static com.tellera.inf.ProductTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.common.DataSingleton;
import com.selvador.interfaces.LoginUser;

import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import watchportal.WatchPortal.Post;

/** Writing a review, the review pages and replies. */
public class ReviewTest extends PortalTest {
	/**
	 * Returns the field so callers can go on editing it.
	 */
	private static EditText edit(Activity a, int id, String s) {
		EditText et = a.findViewById(id);
		et.setText(s);
		return et;
	}

	private static List<Post> posts(List<Post> l, String text) {
		// Matches whole text exactly; callers take get(0), which throws if the portal never got
		// the post.
		return l.stream().filter(p -> p.text.equals(text)).collect(Collectors.toList());
	}

	/**
	 * Logs in for a real account, then stores it with a changed key, so the app sends as logged in
	 * and the portal answers with a login-needed error.
	 */
	private static void staleKey() throws Exception {
		LoginUser u = logIn("lisi", "123456");
		u.userkey = "stale";
		DataSingleton.getInstance().setAccount(RuntimeEnvironment.getApplication(), u);
	}

	/** Taps the page's link that ends with the text (newer items come first on a page). */
	private static void tapEnd(WebView wv, String end) throws Exception {
		// First match in page order wins; endsWith avoids catching a link whose id merely starts
		// with the same digits.
		for (String link : links(wv))
			if (link.endsWith(end)) {
				shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
				return;
			}
		throw new AssertionError("no link ending with " + end);
	}

	@Test
	public void reviewPostsAndGoesBackAskingForReload() throws Exception {
		logIn("lisi", "123456");
		BrandDetailActivity product = product("9");
		click(product, R.id.bar_pl);
		// The intent is kept so the review's result can be handed back as the answer to it.
		Intent it = shadowOf(product).peekNextStartedActivityForResult().intent;
		BrandCommentActivity a = follow(product, BrandCommentActivity.class);
		edit(a, R.id.comment_edit_text, "旗舰的计时功能很实用，推荐。");
		// The counter shows the text's length over 140; this text is 14 characters.
		assertEquals("14/140", text(a, R.id.comment_count_text));
		click(a, R.id.zhongli_btn);
		click(a, R.id.suggest_send_button);
		idleUntil(a::isFinishing);
		Post p = posts(portal.reviews, "旗舰的计时功能很实用，推荐。").get(0);
		// Target is product 9, uid 1 is the logged-in account, and recommend 2 comes from the
		// button clicked above.
		assertEquals("9 1 2", p.target + " " + p.uid + " " + p.recommend);
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
		// The screen finishes with result code 90, and handing that back makes the product screen
		// reload its web view once.
		assertEquals(90, shadowOf(a).getResultCode());
		shadowOf(product).receiveResult(it, 90, shadowOf(a).getResultIntent());
		assertEquals(1, shadowOf(product.contentWbView).getReloadInvocations());
	}

	@Test
	public void reviewNeedsLoginEightCharactersAndKeepsTo140() throws Exception {
		BrandCommentActivity a = start(BrandCommentActivity.class, "pid", "10");
		EditText et = edit(a, R.id.comment_edit_text, "勇士简约大方，很好看");
		click(a, R.id.suggest_send_button);
		// Logged out, sending only opens the login screen.
		started(a, UserLoginActivity.class);
		et.setText("x".repeat(140));
		et.setSelection(140);
		// At 140 characters an insert is dropped whole.
		et.getText().insert(140, "y");
		assertEquals("x".repeat(140), et.getText().toString());
		assertEquals("140/140", text(a, R.id.comment_count_text));
		et.setText("x".repeat(100));
		et.setSelection(50);
		// Inserting 3000 characters into 100 keeps only the first 40, giving 140, with the cursor
		// after the kept part at 50 + 40 = 90.
		et.getText().insert(50, "y".repeat(3000));
		assertEquals("x".repeat(50) + "y".repeat(40) + "x".repeat(50), et.getText().toString());
		assertEquals(90, et.getSelectionStart());
		logIn("lisi", "123456");
		et.setText("勇士简约大方好");
		click(a, R.id.suggest_send_button);
		// Seven characters are refused with the minimum-length toast; the added "!" makes eight
		// and the review is sent.
		assertEquals("至少输入8个汉字", ShadowToast.getTextOfLatestToast());
		et.append("!");
		click(a, R.id.suggest_send_button);
		idleUntil(a::isFinishing);
		// No recommend button was clicked, so the review is posted with recommend "1".
		assertEquals("1", posts(portal.reviews, "勇士简约大方好!").get(0).recommend);
		staleKey();
		BrandCommentActivity b = start(BrandCommentActivity.class, "pid", "10");
		edit(b, R.id.comment_edit_text, "过期的登录不能点评");
		click(b, R.id.suggest_send_button);
		// With the refused key the send returns a login-needed toast and the screen stays open.
		idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.isFinishing());
	}

	@Test
	public void allReviewsPageLinksWork() throws Exception {
		logIn("lisi", "123456");
		BrandDetailActivity product = product("1");
		tap(product.contentWbView, "action=productComments");
		CustomWebActivity a = follow(product, CustomWebActivity.class);
		assertEquals("该产品全部评论", text(a, R.id.suggest_title_text));
		// The page URL carries the product id and loginid 1 of the logged-in account.
		assertTrue(shadowOf(a.contentWebView).getLastLoadedUrl().contains("/app/productComments/t/android/pid/1/loginid/1/"));
		click(a, R.id.suggest_send_button);
		assertEquals("1", started(a, BrandCommentActivity.class).getStringExtra("pid"));
		// The reply link for comment 4 opens the reply screen with the product as wid, the comment
		// id and the URL-encoded user name.
		tap(a.contentWebView, "&cid=4&");
		Intent reply = started(a, ReplyToComment.class);
		assertEquals("1 4 " + URLEncoder.encode("李四", "UTF-8"), reply.getStringExtra("wid") + " "
				+ reply.getStringExtra("cid") + " " + reply.getStringExtra("username"));
		tapEnd(a.contentWebView, "uid=2");
		assertEquals("2", started(a, OtherUserDetailActivity.class).getStringExtra("curuserid"));
	}

	@Test
	public void reviewDetailAndArticleCommentsRouteLinks() throws Exception {
		BrandDetailActivity product = product("1");
		tapEnd(product.contentWbView, "productCommentDetail&id=1");
		CustomWebActivity a = follow(product, CustomWebActivity.class);
		WebView wv = a.contentWebView;
		// Logged out, the detail page is requested with loginid and loginkey both 0.
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("/app/productCommentDetail/t/android/id/1/loginid/0/loginkey/0"));
		tapEnd(wv, "user_id=2");
		// A user link on the detail page asks for login first and opens the user only after login.
		started(a, UserLoginActivity.class);
		logIn("lisi", "123456");
		tapEnd(wv, "user_id=2");
		assertEquals("2", started(a, OtherUserDetailActivity.class).getStringExtra("curuserid"));
		tap(wv, "action=recomment");
		Intent reply = started(a, ReplyToComment.class);
		// The detail page's reply link replies to the review itself, so cid and username are
		// empty.
		assertEquals("1,,", reply.getStringExtra("wid") + "," + reply.getStringExtra("cid") + "," + reply.getStringExtra("username"));
		NewsDetailActivity article = start(NewsDetailActivity.class,
				"url", portal.address() + "/app/article/t/android/contentid/1", "contentid", "1");
		// An article's all-comments link opens the web screen with the article title; its reply
		// link passes the article id as wid.
		tap(article.<WebView>findViewById(R.id.wv_content), "action=allComment");
		CustomWebActivity news = follow(article, CustomWebActivity.class);
		assertEquals("文章全部评论", text(news, R.id.tv_top));
		tapEnd(news.contentWebView, "&wid=3");
		assertEquals("3", started(news, ReplyToComment.class).getStringExtra("wid"));
	}

	@Test
	public void replySentReloadsReviewPage() throws Exception {
		logIn("lisi", "123456");
		BrandDetailActivity product = product("5");
		tapEnd(product.contentWbView, "productCommentDetail&id=2");
		CustomWebActivity a = follow(product, CustomWebActivity.class);
		tap(a.contentWebView, "action=recomment");
		Intent it = shadowOf(a).peekNextStartedActivityForResult().intent;
		ReplyToComment r = follow(a, ReplyToComment.class);
		edit(r, R.id.reply_edit_text, "蓝盘确实漂亮，我也喜欢。");
		click(r, R.id.suggest_send_button);
		idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		click(r, R.id.suggest_back_button);
		// Back after a sent reply returns a result that makes the detail page reload once.
		shadowOf(a).receiveResult(it, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals(1, shadowOf(a.contentWebView).getReloadInvocations());
	}

	private static ReplyToComment reply(String wid, String cid, String username) {
		// The user name is passed as given; callers URL-encode it as the page links do.
		return start(ReplyToComment.class, "wid", wid, "cid", cid, "username", username);
	}

	@Test
	public void replyKeepsPrefixAndPosts() throws Exception {
		logIn("wangwu", "654321");
		ReplyToComment a = reply("1", "4", URLEncoder.encode("李四", "UTF-8"));
		EditText et = a.findViewById(R.id.reply_edit_text);
		// The field starts with a reply prefix built from the decoded user name.
		assertEquals("回复@李四:", et.getText().toString());
		et.getText().append("格纹耐看");
		click(a, R.id.suggest_send_button);
		idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		Post p = posts(portal.post("1").replies, "回复@李四:格纹耐看").get(0);
		// The reply is stored under comment 4 with uid 2, the second account.
		assertEquals("4 2", p.cid + " " + p.uid);
		click(a, R.id.suggest_back_button);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isreload", false));
	}

	@Test
	public void replyRulesPrefixMinimumLoginAndFailure() throws Exception {
		ReplyToComment a = reply("1", "4", URLEncoder.encode("李四", "UTF-8"));
		EditText et = a.findViewById(R.id.reply_edit_text);
		// Deleting from inside the prefix to the end leaves the prefix whole.
		et.getText().delete(3, et.length());
		assertEquals("回复@李四:", et.getText().toString());
		click(a, R.id.suggest_send_button);
		started(a, UserLoginActivity.class);
		logIn("lisi", "123456");
		// A reply with no comment id or user name starts with an empty field.
		ReplyToComment plain = reply("2", "", "");
		edit(plain, R.id.reply_edit_text, "七个字的评论啊");
		click(plain, R.id.suggest_send_button);
		assertEquals("至少输入8个汉字", ShadowToast.getTextOfLatestToast());
		edit(plain, R.id.reply_edit_text, "八个字的一条评论");
		click(plain, R.id.suggest_send_button);
		idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", posts(portal.post("2").replies, "八个字的一条评论").get(0).cid);
		// The seven-character reply was refused locally and never reached the portal.
		assertTrue(posts(portal.post("2").replies, "七个字的评论啊").isEmpty());
		EditText et2 = edit(plain, R.id.reply_edit_text, "x".repeat(100));
		et2.setSelection(50);
		et2.getText().insert(50, "y".repeat(3000));
		assertEquals("x".repeat(50) + "y".repeat(40) + "x".repeat(50), et2.getText().toString());
		assertEquals(90, et2.getSelectionStart());
		// An HTML error page handed to the screen's CommTask as the reply gives the failure toast.
		reply(plain, "<html>502 Bad Gateway</html>");
		assertEquals("操作失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		click(plain, R.id.suggest_back_button);
		// After that failed send, back reports isreload false even though an earlier send on this
		// screen succeeded.
		assertFalse(shadowOf(plain).getResultIntent().getBooleanExtra("isreload", true));
		staleKey();
		ReplyToComment stale = reply("2", "", "");
		edit(stale, R.id.reply_edit_text, "过期的登录不能回复");
		click(stale, R.id.suggest_send_button);
		idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		click(stale, R.id.suggest_back_button);
		// A send refused for the stale key also leaves isreload false.
		assertFalse(shadowOf(stale).getResultIntent().getBooleanExtra("isreload", true));
	}
}
