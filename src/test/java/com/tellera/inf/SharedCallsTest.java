package com.tellera.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.android.common.DataSingleton;
import com.http.activity.CommToolkit;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SharedCallsTest extends PortalTest {
	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void signature() throws Exception {
		// The known MD5 digest of "abc", as 32 lowercase hex digits, is the form the signature
		// check below expects.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommToolkit.MD5("abc"));
		long before = System.currentTimeMillis();
		String sig = CommToolkit.getBaseUrl();
		long after = System.currentTimeMillis();
		// Expected shape: four digits, a 32-hex hash and eight lowercase base-36 characters,
		// joined by underscores.
		assertTrue(sig, sig.matches("\\d{4}_[0-9a-f]{32}_[0-9a-z]{8}"));
		String[] p = sig.split("_");
		boolean dated = false;
		// The date part must be the last four digits of the millisecond clock cast to int, for
		// some millisecond between the two readings; for example, a value of 123456789 gives
		// "6789".
		for (long t = before; t <= after; t++)
			dated |= String.valueOf((int) t).endsWith(p[0]);
		assertTrue("date part " + p[0], dated);
		String key = "YOUR_SIGN_KEY";
		// The hash is rebuilt from the other two parts: md5(key + md5(key + random) + date).
		assertEquals(md5(key + md5(key + p[2]) + p[0]), p[1]);
		// A second call must draw a fresh random part.
		assertNotEquals(p[2], CommToolkit.getBaseUrl().split("_")[2]);
	}

	@Test
	public void provinces() throws Exception {
		DataSingleton ds = DataSingleton.getInstance();
		// Id 3 appears twice and the later name wins, so only two entries remain.
		ds.parseProvinces("[{\"id\":3,\"province\":\"北京\"},{\"id\":1,\"province\":\"上海\"},{\"id\":3,\"province\":\"天津\"}]");
		assertEquals(new TreeMap<>(Map.of(1, "上海", 3, "天津")), ds.mProvinces);
		// A second parse replaces the map rather than merging, and an id given as the string "7"
		// is read as the int 7.
		ds.parseProvinces("[{\"id\":\"7\",\"province\":\"广东\"}]");
		assertEquals(Map.of(7, "广东"), ds.mProvinces);
		ds.parseProvincesNewsTab("[{\"id\":2,\"columnname\":\"深圳\"}]");
		assertEquals(Map.of(2, "深圳"), ds.mProvincesNewsTab);
		try {
			// An entry without a province name must make the parse throw.
			ds.parseProvinces("[{\"id\":5}]");
			fail("a province without a name");
		} catch (Exception expected) {
		}
	}

	@Test
	public void deviceId() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("358240051111110");
		// @Before made this singleton fresh, so its first getIMEI call reads the TelephonyManager.
		DataSingleton ds = DataSingleton.getInstance();
		assertEquals("358240051111110", ds.getIMEI(app));
		shadowOf(tm).setDeviceId("490154203237518");
		// The id changed underneath, but the value read first is kept.
		assertEquals("358240051111110", ds.getIMEI(app));
	}

	@Test
	public void eachGetKeepsItsType() {
		List<String> got = new ArrayList<>();
		// Each reply records the toolkit's getLocationType() at handling time, the type carried in
		// the message, and the first character of the body.
		CommToolkit comm = new CommToolkit() {
			@Override
			public boolean handleMessage(Message msg) {
				got.add(getLocationType() + " " + msg.getData().getString("type") + " " + msg.getData().getString("result").charAt(0));
				return true;
			}
		};
		// Both requests run at once with different type codes, so each reply must carry its own
		// code even if they overlap.
		comm.commAsyncGet(RuntimeEnvironment.getApplication(), 100, CommToolkit.ad_base_url, "");
		comm.commAsyncGet(RuntimeEnvironment.getApplication(), CommToolkit.focusImgUrl, null, 7);
		idleUntil(() -> got.size() == 2);
		// The reply order isn't fixed; sorting as strings puts "100 ..." before "7 ...".
		got.sort(null);
		assertEquals(List.of("100 100 {", "7 7 ["), got);
	}

	@Test
	public void retryingGet() throws Exception {
		Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(new URL(portal.address()).getHost(), 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			int n = hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
			byte[] body = "body".getBytes(StandardCharsets.UTF_8);
			// /flaky fails with 500 until its third hit and then answers 200; every other path
			// always fails.
			x.sendResponseHeaders(path.equals("/flaky") && n == 3 ? 200 : 500, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			String base = "http://" + new URL(portal.address()).getHost() + ":" + server.getAddress().getPort();
			CommToolkit comm = new CommToolkit() {
				@Override
				public boolean handleMessage(Message msg) {
					return true;
				}
			};
			comm.commAsyncLogGet(RuntimeEnvironment.getApplication(), base + "/flaky", 5);
			comm.commAsyncLogGet(RuntimeEnvironment.getApplication(), base + "/down", 2);
			idleUntil(() -> hits.containsKey("/down") && hits.get("/down").get() >= 2);
			// Leaves time for any extra retry to land before the counts are read.
			Thread.sleep(300);
			assertEquals(3, hits.get("/flaky").get()); // stops at the first body
			assertEquals(2, hits.get("/down").get()); // gives up after its retries
		} finally {
			server.stop(0);
		}
	}
}
