package com.veldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import android.os.Looper;
import android.widget.EditText;

import com.veldazo.server.LendingServer;
import com.veldazo.view.LoginActivity;
import com.veldazo.view.SplashActivity;

/**
 * The tests' helper: one lending server stand-in for the test JVM, polling of the paused main
 * looper, and the steps the app takes before a screen (the splash, a login).
 */
public final class TestSupport {

	public static final String PASSWORD = "pass123456";

	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100_000_000L);
	private static LendingServer server;
	private static String serverUrl;

	private TestSupport() {
	}

	/** Starts the server stand-in once and points the app at it (lending.server). */
	public static synchronized LendingServer server() {
		if (server == null) {
			server = new LendingServer();
			try {
				serverUrl = "http://127.0.0.1:" + server.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("lending.server", serverUrl);
		return server;
	}

	/** Points the app at a port where nothing listens; server() points it back. */
	public static void serverDown() {
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("lending.server", "http://127.0.0.1:" + s.getLocalPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until the condition holds, for a few seconds at most. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What the app does at every start: the splash records the screen size. */
	public static void splash() {
		server();
		Robolectric.buildActivity(SplashActivity.class).setup();
	}

	/** Logs in through LoginActivity, as a user does. */
	public static void login(String phone, String password) {
		splash();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.input_name)).setText(phone);
		((EditText) login.findViewById(R.id.input_pswd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login", login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
	}

	public static void login() {
		login(LendingServer.SEED_PHONE, LendingServer.SEED_PASSWORD);
	}

	/** A phone number no user has yet. */
	public static String freshPhone() {
		return String.format("177%08d", PHONES.incrementAndGet() % 100_000_000L);
	}

	/** Registers a new user (password PASSWORD) through the server's API; returns its phone. */
	public static String register() {
		server();
		String phone = freshPhone();
		post("/api/GetVerificationCode.html", "type=1&Phone=" + phone);
		post("/api/register.html", "Type=1&Pwd=" + PASSWORD + "&Phone=" + phone + "&VerificationCode="
				+ server().lastCode(phone));
		assertTrue(server().hasUser(phone));
		return phone;
	}

	/**
	 * Posts a form to the server at the path of url, as the WebView or a browser would; returns
	 * the page it redirects to, or else the reply.
	 */
	public static String post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(serverUrl
					+ url.replaceFirst("^https?://[^/]+", "")).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				return c.getHeaderField("Location");
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
