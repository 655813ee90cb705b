package com.tellera.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.common.DataSingleton;
import com.http.activity.CommToolkit;
import com.selvador.interfaces.LoginUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends PortalTest {

	@Test
	public void dynamicFeedCommentOpensTheReview() throws Exception {
		LoginUser me = logIn("wangwu", "654321");
		DynamicActivity d = start(DynamicActivity.class);
		WebView wv = d.findViewById(R.id.wv_other_list);
		// The default feed is the new-dynamics one, addressed with the account's id and key.
		assertEquals(CommToolkit.new_dynamic_url + "loginid/2/loginkey/" + me.userkey, shadowOf(wv).getLastLoadedUrl());
		String link = tap(wv, "action=comment");
		CustomWebActivity c = follow(d, CustomWebActivity.class);
		// The comment link's param value becomes the id of the review page.
		assertEquals(CommToolkit.brand_comment_detail_url + "id/" + param(link, "param") + "/loginid/2/loginkey/" + me.userkey,
				shadowOf(c.contentWebView).getLastLoadedUrl());
	}

	@Test
	public void dynamicTabsLoadTheirFeedsAndOpenTheirLinks() throws Exception {
		// A guest's feed view loads no URL at all.
		assertNull(shadowOf((WebView) start(DynamicActivity.class).findViewById(R.id.wv_other_list)).getLastLoadedUrl());
		String key = logIn("wangwu", "654321").userkey;
		DynamicActivity d = start(DynamicActivity.class);
		WebView wv = d.findViewById(R.id.wv_other_list);
		// A product link hands its param value on as the "pid" extra.
		assertEquals(param(tap(wv, "action=product"), "param"), shadowOf(d).getNextStartedActivity().getStringExtra("pid"));
		String[] urls = {CommToolkit.watch_dynamic_url, CommToolkit.love_dynamic_url, CommToolkit.comment_dynamic_url};
		int[] buttons = {R.id.button2, R.id.button3, R.id.button4};
		// Buttons 2 to 4 switch the same web view to the watch, love and comment feeds in that
		// order.
		for (int i = 0; i < 3; i++) {
			click(d, buttons[i]);
			assertEquals(urls[i] + "loginid/2/loginkey/" + key, shadowOf(wv).getLastLoadedUrl());
		}
		click(d, R.id.button2);
		tap(wv, "action=comment");
		assertEquals("comment", shadowOf(d).getNextStartedActivity().getStringExtra("type"));
		click(d, R.id.button3);
		String link = tap(wv, "param=");
		assertEquals(param(link, "param"), shadowOf(d).getNextStartedActivity().getStringExtra("pid"));
		click(d, R.id.button4);
		// Picks a reply link whose wid and cid differ, so the two extras can't be mixed up
		// unnoticed; passing the whole link to tap matches that link itself.
		link = tap(wv, links(wv).stream().filter(l -> l.contains("recomment") && !param(l, "wid").equals(param(l, "cid"))).findFirst().get());
		ReplyToComment r = follow(d, ReplyToComment.class);
		assertEquals(param(link, "wid"), r.getIntent().getStringExtra("wid"));
		assertEquals(param(link, "cid"), r.getIntent().getStringExtra("cid"));
		// The reply box starts prefilled with the name of the commenter being answered.
		assertTrue(((EditText) r.findViewById(R.id.reply_edit_text)).getText().toString().startsWith("回复@李四:"));
	}

	@Test
	public void myHomeShowsTheLoggedInProfile() throws Exception {
		String key = logIn("wangwu", "654321").userkey;
		TabSelfInfActivity t = start(TabSelfInfActivity.class);
		// Waits for every profile request before the labels are read.
		settle();
		assertEquals("我的腕表之家", t.titleView.getText().toString());
		assertEquals("王五", t.nameTextView.getText().toString());
		assertEquals("女,上海,浦东", t.infTextView.getText().toString());
		assertEquals("1", t.attentionButton.getText().toString());
		assertEquals("0", t.fansButton.getText().toString());
		assertEquals("1", t.niceButton.getText().toString());
		// The love count must match the portal's love list for user "2".
		assertEquals("我的喜欢(" + portal.loves.get("2").size() + ")", t.loveButton.getText().toString());
		// One's own page hides the back and follow buttons.
		assertEquals(View.GONE, t.backButton.getVisibility());
		assertEquals(View.GONE, t.addButton.getVisibility());
		// The love list loads first; the comment list button then switches the view to the watch
		// list.
		assertEquals(CommToolkit.love_personalCenter_url + "loginid/2/loginkey/" + key, shadowOf(t.contentWebView).getLastLoadedUrl());
		t.commentListButton.performClick();
		assertEquals(CommToolkit.watch_personalCenter_url + "loginid/2/loginkey/" + key, shadowOf(t.contentWebView).getLastLoadedUrl());
		String link = tap(t.contentWebView, "pid=");
		assertEquals(param(link, "pid"), shadowOf(t).getNextStartedActivity().getStringExtra("pid"));
	}

	@Test
	public void otherUserProfileFollowsAndUnfollows() throws Exception {
		logIn("lisi", "123456");
		OtherUserDetailActivity o = start(OtherUserDetailActivity.class, "curuserid", "2");
		// lisi doesn't yet follow wangwu, so the button offers to follow.
		idleUntil(() -> "+加关注".equals(o.addButton.getText().toString()));
		assertEquals("王五", o.titleView.getText().toString());
		assertEquals("女,上海,浦东", o.infTextView.getText().toString());
		assertTrue(o.loveButton.getText().toString().startsWith("TA的喜欢("));
		o.addButton.performClick();
		// wangwu already follows lisi, so following back shows the mutual label and the portal
		// records the follow.
		idleUntil(() -> "互相关注".equals(o.addButton.getText().toString()));
		assertTrue(portal.follows.get("1").contains("2"));
		o.addButton.performClick();
		// Unfollowing restores both the label and the portal's set for the next test.
		idleUntil(() -> "+加关注".equals(o.addButton.getText().toString()));
		assertFalse(portal.follows.get("1").contains("2"));
		o.backButton.performClick();
		assertTrue(o.isFinishing());
	}

	@Test
	public void guestSeesAProfileAndItsLists() throws Exception {
		OtherUserDetailActivity o = start(OtherUserDetailActivity.class, "curuserid", "1");
		// obj is set once the profile reply is in.
		idleUntil(() -> o.obj != null);
		assertEquals("李四", o.titleView.getText().toString());
		assertTrue(o.loveButton.getText().toString().startsWith("TA的喜欢("));
		// A guest's list URL carries the viewed user's id and zeros for the login part.
		assertEquals(CommToolkit.love_personalCenter_url + "userid/1/loginid/0/loginkey/0", shadowOf(o.contentWebView).getLastLoadedUrl());
		o.attentionButton.performClick();
		PersonalDetailActivity p = follow(o, PersonalDetailActivity.class);
		// The list title is built from the viewed user's nickname.
		assertEquals("李四的关注", text(p, R.id.title_text));
		WebView wv = p.findViewById(R.id.per_detail_web);
		assertEquals(CommToolkit.personalAttentionUrl + "userid/1/loginid/0/loginkey/0", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void followLabelFollowsTheRelation() throws Exception {
		logIn("wangwu", "654321");
		OtherUserDetailActivity o = start(OtherUserDetailActivity.class, "curuserid", "1");
		// A one-way follow shows "已关注" instead of the mutual label.
		idleUntil(() -> "已关注".equals(o.addButton.getText().toString()));
		o.addButton.performClick();
		idleUntil(() -> "+加关注".equals(o.addButton.getText().toString()));
		assertFalse(portal.follows.get("2").contains("1"));
		o.addButton.performClick();
		// The follow is added again so the portal ends as it began.
		idleUntil(() -> "已关注".equals(o.addButton.getText().toString()));
		assertTrue(portal.follows.get("2").contains("1"));
	}

	@Test
	public void ownFollowListOpensTheFollowedUser() throws Exception {
		String key = logIn("wangwu", "654321").userkey;
		TabSelfInfActivity t = start(TabSelfInfActivity.class);
		idleUntil(() -> t.obj != null);
		t.attentionButton.performClick();
		PersonalDetailActivity p = follow(t, PersonalDetailActivity.class);
		assertEquals("我的关注", text(p, R.id.title_text));
		WebView wv = p.findViewById(R.id.per_detail_web);
		// One's own list URL has no userid segment, only the login part.
		assertEquals(CommToolkit.personalAttentionUrl + "loginid/2/loginkey/" + key, shadowOf(wv).getLastLoadedUrl());
		tap(wv, "userid=1");
		// A userid link in the list opens that user's profile with the id taken from the link.
		assertEquals("1", follow(p, OtherUserDetailActivity.class).curuserId);
	}

	@Test
	public void otherUsersFansAndOwnPraiseLists() throws Exception {
		String key = logIn("wangwu", "654321").userkey;
		OtherUserDetailActivity o = start(OtherUserDetailActivity.class, "curuserid", "1");
		idleUntil(() -> o.obj != null);
		o.fansButton.performClick();
		PersonalDetailActivity p = follow(o, PersonalDetailActivity.class);
		assertEquals("李四的粉丝", text(p, R.id.title_text));
		WebView wv = p.findViewById(R.id.per_detail_web);
		// Another user's fan list is addressed by their id, followed by the viewer's own login
		// part.
		assertEquals(CommToolkit.personalFansUrl + "userid/1/loginid/2/loginkey/" + key, shadowOf(wv).getLastLoadedUrl());
		tap(wv, "userid=2");
		// The fan link starts a screen with the tapped user's id as "curuserid".
		assertEquals("2", shadowOf(p).getNextStartedActivity().getStringExtra("curuserid"));
		TabSelfInfActivity t = start(TabSelfInfActivity.class);
		idleUntil(() -> t.obj != null);
		t.niceButton.performClick();
		PersonalDetailActivity g = follow(t, PersonalDetailActivity.class);
		assertEquals("我得到的赞扬", text(g, R.id.title_text));
		WebView gv = g.findViewById(R.id.per_detail_web);
		String link = tap(gv, "pid=");
		CustomWebActivity c = follow(g, CustomWebActivity.class);
		// A praise entry opens the review page keyed by its pid.
		assertEquals(CommToolkit.brand_comment_detail_url + "id/" + param(link, "pid") + "/loginid/2/loginkey/" + key,
				shadowOf(c.contentWebView).getLastLoadedUrl());
	}

	@Test
	public void loginStoresTheAccountAndGoesBack() throws Exception {
		UserLoginActivity a = login("lisi", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// A successful login finishes with result 100 and asks the caller to reload.
		assertEquals(100, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isreload", false));
		// Dropping the singleton and rebuilding it shows the account was stored, not only held in
		// memory.
		DataSingleton.getInstance().Destruct();
		LoginUser u = DataSingleton.getInstance(a).getAccount(a);
		assertEquals("1", u.userid);
		assertEquals(portal.user("lisi").key, u.userkey);
		assertEquals("李四", u.nickname);
		assertEquals("lisi@example.com", u.email);
		assertEquals("东城", u.city);
	}

	@Test
	public void loginCodesEachSayWhy() throws Exception {
		login("", "123456");
		// An empty name is rejected locally with the resource string; the next three cases come
		// from the portal's replies.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_login_empty), ShadowToast.getTextOfLatestToast());
		login("nobody@example.com", "123456");
		assertEquals("邮箱错误", ShadowToast.getTextOfLatestToast());
		login("nobody", "123456");
		assertEquals("用户名错误", ShadowToast.getTextOfLatestToast());
		UserLoginActivity a = login("lisi", "654321");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// Codes 4 and 5 are fed straight to the screen's handler, since the portal never sends
		// them.
		reply(a, "[{\"code\":\"4\"}]");
		assertEquals("用户已被禁用", ShadowToast.getTextOfLatestToast());
		reply(a, "[{\"code\":\"5\"}]");
		assertEquals("用户未激活", ShadowToast.getTextOfLatestToast());
		// No failed attempt finishes the screen or stores an account.
		assertFalse(a.isFinishing());
		assertNull(DataSingleton.getInstance().getAccount(a));
	}

	@Test
	public void loginBackAndRegisterButtons() throws Exception {
		UserLoginActivity a = start(UserLoginActivity.class);
		click(a, R.id.back_button);
		assertEquals(100, shadowOf(a).getResultCode());
		// Back also returns 100, but with isreload false.
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isreload", true));
		UserLoginActivity b = start(UserLoginActivity.class);
		click(b, R.id.rigister_button);
		follow(b, RigisterActivity.class);
		// Opening registration finishes the login screen.
		assertTrue(b.isFinishing());
	}

	@Test
	public void registerStoresTheNewAccount() throws Exception {
		// A unique name keeps repeated runs against the shared portal from hitting an address that
		// is already registered.
		String name = "reg" + System.nanoTime();
		RigisterActivity r = register(name + "@example.com", "abcdef", name);
		idleUntil(r::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Registration returns 200, unlike login's 100, and stores the new account with the id the
		// portal gave it.
		assertEquals(200, shadowOf(r).getResultCode());
		assertTrue(shadowOf(r).getResultIntent().getBooleanExtra("isreload", false));
		LoginUser u = DataSingleton.getInstance().getAccount(r);
		assertEquals(portal.user(name + "@example.com").id, u.userid);
		assertEquals(name, u.nickname);
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		String name = "chk" + System.nanoTime();
		register(name + "@example.com", "abcdef", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_login_empty), ShadowToast.getTextOfLatestToast());
		// Five characters is one short of the six-character minimum.
		register(name + "@example.com", "12345", name);
		assertEquals("密码不少于6位", ShadowToast.getTextOfLatestToast());
		// The first two checks toast at once; the duplicate email needs a server reply, so the
		// toast count is watched from here.
		int n = ShadowToast.shownToastCount();
		RigisterActivity r = register("lisi@example.com", "abcdef", name);
		idleUntil(() -> ShadowToast.shownToastCount() > n);
		assertEquals("该邮箱已注册", ShadowToast.getTextOfLatestToast());
		// A reply that isn't JSON must fall back to the generic failure message.
		reply(r, "<html>502 Bad Gateway</html>");
		assertEquals("操作失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		assertNull(DataSingleton.getInstance().getAccount(r));
	}

	/** Waits until the replies to every request sent so far have arrived (AsyncTasks run one at a time). */
	static void settle() {
		// An array, so the anonymous task can set the flag.
		boolean[] done = {false};
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		idleUntil(() -> done[0]);
	}

	private static String param(String link, String name) {
		// Values are returned raw, without URL decoding; with no '?' the whole link is searched,
		// and the first match wins.
		for (String kv : link.substring(link.indexOf('?') + 1).split("&"))
			if (kv.startsWith(name + "="))
				return kv.substring(name.length() + 1);
		throw new AssertionError("no " + name + " in " + link);
	}

	private static UserLoginActivity login(String name, String password) {
		UserLoginActivity a = start(UserLoginActivity.class);
		a.emailView.setText(name);
		a.passwordView.setText(password);
		// Every login path shows a toast, so a new one marks the attempt as handled.
		int n = ShadowToast.shownToastCount();
		a.loginButton.performClick();
		idleUntil(() -> ShadowToast.shownToastCount() > n);
		return a;
	}

	private static RigisterActivity register(String email, String password, String nick) {
		RigisterActivity r = start(RigisterActivity.class);
		((EditText) r.findViewById(R.id.email_text)).setText(email);
		((EditText) r.findViewById(R.id.password_text)).setText(password);
		((EditText) r.findViewById(R.id.nickname_text)).setText(nick);
		// Doesn't wait; callers wait for the toast or the finish that they expect.
		click(r, R.id.reg_button);
		return r;
	}
}
