/*
 * Runs the tagging singleton end to end against a local HttpServer reached through the shared HTTP
 * client's default proxy. Every request URI the server receives goes on the hits queue, and tests
 * take them in order with next(). The gate latch can hold replies so that a send stays in flight.
 * setUp marks both networks connected, opens the waiting-hit table and starts a fresh instance
 * with level two "2". tearDown opens the gate before end(), so a blocked send can finish before
 * the worker is awaited.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** ATTag is a singleton kept between tests: each test starts its own instance (INSTANCE reset by reflection). */
@RunWith(RobolectricTestRunner.class)
public class ATTagTest {
	/**
	 * Expected prefix of every hit URL; it matches the "sub" and "123" passed to every init call.
	 */
	static final String HIT = "http://sub.xiti.com/hit.xitif?s=123&";
	/**
	 * Filled on the server thread and read with a timeout in next(), so the two threads hand URLs
	 * over without extra locking.
	 */
	final BlockingQueue<String> hits = new LinkedBlockingQueue<String>();
	/**
	 * A count of zero makes await return at once, so replies go out immediately by default.
	 * stopDropsWhatIsQueued swaps in a count of one. The field is volatile so the server thread
	 * sees the replacement.
	 */
	volatile CountDownLatch gate = new CountDownLatch(0);
	Context context;
	HttpServer server;
	ATDbHelper db;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the OS choose a free port; the real one is read back with getAddress() for
		// the proxy.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.add(exchange.getRequestURI().toString());
			// The ten-second cap keeps a never-opened gate from holding the handler indefinitely.
			// An interrupt is swallowed and the reply is still sent.
			try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			// A length of -1 means no response body, only a bare 200.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// Through a proxy the request line carries the absolute URL, which is why each recorded
		// URI starts with the full HIT text.
		proxy(server.getAddress().getPort());
		network(true);
		db = new ATDbHelper(context);
		start("2");
	}

	@After
	public void tearDown() throws Exception {
		// Releasing the gate first lets a send blocked in the handler complete, so end() can wait
		// for the worker to terminate.
		gate.countDown();
		end();
		db.close();
		// The server stops last, once nothing can still be sending to it.
		server.stop(0);
	}

	@Test
	public void taggedPageIsSentWithItsUrl() throws Exception {
		// Whole seconds, truncated, taken before the hit. na must fall between this value and the
		// fractional time after it.
		long before = System.currentTimeMillis() / 1000;
		ATTag.tagPage(page("home page"));
		String url = next();
		assertTrue(url, url.startsWith(HIT + "vtag=1.0.001&p=home+page&s2=2&device=" + URLEncoder.encode(Build.MODEL)
				+ "&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER) + "&na="));
		// na is seconds with a fraction, and hl is three two-digit fields joined by x that end the
		// URL.
		Matcher m = Pattern.compile("&na=(\\d+\\.\\d+)&hl=\\d\\dx\\d\\dx\\d\\d$").matcher(url);
		assertTrue(url, m.find());
		double na = Double.parseDouble(m.group(1));
		// Example: with before = 1700000000, an na of 1700000000.25 passes. The upper bound
		// divides by 1000.0, so a hit within the current second is not rejected.
		assertTrue(url, na >= before && na <= System.currentTimeMillis() / 1000.0);
	}

	@Test
	public void waitingHitsAreSentFirstOldestFirstAndLeaveTheTable() throws Exception {
		// Inserted newest first (2000 before 1500), so the order asserted next shows rows are sent
		// by timestamp, not by insertion.
		db.insertUrl(waiting("b", 2000));
		db.insertUrl(waiting("a", 1500));
		ATTag.sendNow();
		// olt is the stored millisecond timestamp in seconds: 1500 gives 1.5.
		assertEquals(HIT + "p=a&olt=1.5", next());
		assertEquals(HIT + "p=b&olt=2.0", next());
		// Rows are deleted after their send returns, so the count is only checked once the worker
		// is idle.
		drain();
		assertEquals(0, db.getCount());

		db.insertUrl(waiting("c", 3000));
		// A new page tag also flushes the waiting row first: c (olt 3.0) reaches the server before
		// d.
		ATTag.tagPage(page("d"));
		assertEquals(HIT + "p=c&olt=3.0", next());
		assertTrue(next().contains("&p=d&"));
		drain();
		assertTrue(hits.isEmpty());
	}

	@Test
	public void timestampIsSecondsWithTheirMilliseconds() {
		// Trailing zeros after the point are dropped (1500 gives 1.5) but one is kept for whole
		// seconds (2000 gives 2.0). Leading zeros stay, so 1700000000001 gives 1700000000.001.
		long[] ms = { 1500, 2000, 1234567, 1700000000001L };
		String[] expected = { "1.5", "2.0", "1234.567", "1700000000.001" };
		for (int i = 0; i < ms.length; i++) {
			StringBuilder sb = new StringBuilder();
			ATTag.addTimestampUnix(sb, ms[i]);
			assertEquals(expected[i], sb.toString());
		}
	}

	@Test
	public void levelTwoOfTheParamsWinsAndNoneIsAddedWithoutOne() throws Exception {
		// The params' s2 of 7 overrides the "2" given to init.
		ATTag.tagPage(page("a").put(ATParams.KEY.S2, "7"));
		String url = next();
		assertTrue(url, url.contains("&p=a&s2=7&device="));
		// indexOf equals lastIndexOf only when s2= occurs exactly once.
		assertEquals(url, url.indexOf("s2="), url.lastIndexOf("s2="));

		// null selects the init overload without a level two, so no s2 may appear.
		start(null);
		ATTag.tagPage(page("b"));
		url = next();
		assertTrue(url, url.contains("&p=b&device=") && !url.contains("s2="));
	}

	@Test
	public void hitIsDroppedWithoutConnectionOrWhenTheSendFails() throws Exception {
		network(false);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a WiFi-only device
		// WiFi is disconnected and mobile is absent, so reachability must report NotReachable
		// before the tag.
		assertEquals(ATReachability.NetworkStatus.NotReachable, new ATReachability(context).currentReachbilityStatus());
		ATTag.tagPage(page("offline"));
		// The offline hit is neither sent nor stored; the count of 1 below comes from the inserted
		// row alone.
		drain();
		network(true);
		int closed;
		// Binding port 0 and closing the socket at once leaves a port that is normally not
		// listening, so sends through it fail.
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		proxy(closed);
		ATTag.tagPage(page("failed"));
		drain();
		db.insertUrl(waiting("waiting", 1500));
		ATTag.tagPage(page("failed2"));
		// A failed flush must keep the waiting row while failed and failed2 add nothing, giving
		// exactly one row.
		drain();
		assertEquals(1, db.getCount());

		proxy(server.getAddress().getPort());
		ATTag.tagPage(page("sent"));
		// With the proxy restored, the next tag sends the kept row before its own hit.
		assertEquals(HIT + "p=waiting&olt=1.5", next());
		assertTrue(next().contains("&p=sent&"));
		drain();
		assertTrue(hits.isEmpty());
	}

	@Test
	public void tableDeletesOnlyTheHitAsked() {
		db.insertUrl(waiting("b", 2000));
		db.insertUrl(waiting("a", 1500));
		List<ATTagOperation> rows = db.getWaitTask();
		// The constructor from params must keep the id it is given.
		assertEquals(rows.get(0).getId(), new ATTagOperation(page("a"), true, rows.get(0).getId()).getId()); // URL built later
		// Deleting by id removes only that row; b survives with its stored URL intact.
		db.deleteUrl(rows.get(0).getId());
		rows = db.getWaitTask();
		assertEquals(1, rows.size());
		assertEquals(HIT + "p=b&olt=2.0", rows.get(0).getUrl());
	}

	@Test
	public void stopDropsWhatIsQueued() throws Exception {
		// Holding every reply keeps the first send blocked in the handler while second and third
		// wait in the worker queue.
		gate = new CountDownLatch(1);
		ATTag.tagPage(page("first"));
		// Waiting for the first URL proves its send is in flight before stop is called.
		assertTrue(next().contains("&p=first&"));
		ATTag.tagPage(page("second"));
		ATTag.tagPage(page("third"));
		// The executor is read from the instance's field before stop, which ends it.
		ExecutorService stopped = executor();
		ATTag.init(context, "sub", "123").stop();
		// Released only after stop, so the queued second and third are dropped instead of sent.
		gate.countDown();
		assertTrue(stopped.awaitTermination(10, TimeUnit.SECONDS));
		assertTrue(hits.isEmpty());

		// After stop, init must give a working instance again.
		ATTag.init(context, "sub", "123");
		ATTag.tagPage(page("after")); // a new start after stop
		assertTrue(next().contains("&p=after&"));
	}

	void start(String level2) throws Exception {
		// Ending first makes the following init build a new instance with the requested level two.
		end();
		if (level2 == null) ATTag.init(context, "sub", "123");
		else ATTag.init(context, "sub", "123", level2);
	}

	/** Stops the running instance, lets its send in flight finish, and forgets it. */
	void end() throws Exception {
		// INSTANCE is a private static, so it is read and cleared by reflection.
		Field f = ATTag.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		if (f.get(null) != null) {
			ExecutorService stopped = executor();
			ATTag.init(context, "sub", "123").stop();
			// The result is ignored, so a send that outlasts ten seconds does not fail the test
			// here.
			stopped.awaitTermination(10, TimeUnit.SECONDS);
			// Clearing the field makes the next init build a fresh instance.
			f.set(null, null);
		}
	}

	ExecutorService executor() throws Exception {
		Field f = ATTag.class.getDeclaredField("mAsyncLoader");
		f.setAccessible(true);
		return (ExecutorService) f.get(ATTag.init(context, "sub", "123"));
	}

	/** Waits until every operation queued so far has been handled (the worker is one thread). */
	void drain() throws Exception {
		// A worker still busy after 30 seconds makes get throw TimeoutException and fails the
		// test.
		executor().submit(() -> { }).get(30, TimeUnit.SECONDS);
	}

	String next() throws InterruptedException {
		// poll with a timeout returns null instead of blocking forever, and the assertion turns
		// that into a readable failure.
		String url = hits.poll(30, TimeUnit.SECONDS);
		assertNotNull("no hit reached the server", url);
		return url;
	}

	static ATParams page(String name) {
		return new ATParams().put(ATParams.KEY.P, name);
	}

	static ATTagOperation waiting(String page, long timestamp) {
		// The URL is complete at insert time. timestamp is in milliseconds and appears as olt:
		// 2000 gives 2.0.
		return new ATTagOperation(HIT + "p=" + page, null, true, ATTagOperation.NULL, timestamp);
	}

	static void proxy(int port) {
		// Changing DEFAULT_PROXY on the shared client's params affects every later request,
		// including ones already queued.
		ATHttpManager.getHttpManager().getHttpClient().getParams()
				.setParameter(ConnRouteParams.DEFAULT_PROXY, new HttpHost("127.0.0.1", port));
	}

	void network(boolean up) {
		// WiFi and mobile get the same state, connected or disconnected, both marked available.
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
	}
}
