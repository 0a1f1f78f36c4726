package com.galrorio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.galrorio.data.ShareData;
import com.galrorio.model.LoginModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import com.sun.net.httpserver.HttpServer;

import stub.server.StubServer;

/** Test support: the stand-in server behind the JVM proxy setting, and waiting on the paused main looper. */
public class Env {
	private static StubServer server;
	private static long nextMobile = System.nanoTime() / 1000;

	/** Starts the stand-in server once per class loader and routes the app's HTTP through it. */
	public static StubServer server() {
		if (server == null)
			server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "");
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for the given time, letting request threads answer. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("idle", () -> System.currentTimeMillis() >= end);
	}

	/** Gives the platform's GPS provider a fix, as the device would. */
	public static void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(50);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GET to the stand-in, signed and encoded as the screens send it; the answer read into cls. */
	public static <T> T get(Class<T> cls, String path, String... kv) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Bundle params = new Bundle();
		for (int i = 0; i < kv.length; i += 2)
			params.putString(kv[i], kv[i + 1]);
		String res = new HttpManager().requestForGet(app.getString(R.string.ulpos_ip) + path + "?"
				+ Util.getSignAndTimestamp(app) + "&" + Util.getRequestURL(params));
		return AppData.gson.fromJson(res, cls);
	}

	/** A server that answers every request with this status and body, set as the app's proxy. */
	public static HttpServer answering(int status, String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** What the app prints to standard output while the action runs. */
	public static String stdout(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}

	/** Registers a new number with the code the stand-in issued; returns the number. */
	public static String newUser(String pass) throws Exception {
		server();
		String mobile = String.format("139%08d", nextMobile++ % 100000000L);
		get(Object.class, "user/getcode", "mobile", mobile, "mobiletype", "1");
		get(Object.class, "user/register", "mobile", mobile, "code", StubServer.lastCode(mobile), "userpass", Util.getMD5Code(pass));
		return mobile;
	}

	/** Logs in as LoginActivity does (user/login with authPass) and stores a success the way it does. */
	public static LoginModel login(String mobile, String pass) throws Exception {
		server();
		Context app = RuntimeEnvironment.getApplication();
		Bundle params = new Bundle();
		params.putString("appid", app.getString(R.string.appid));
		params.putString("ip", app.getString(R.string.local_ip));
		String res = new HttpManager().requestForGet(app.getString(R.string.ulpos_ip) + "user/login?"
				+ Util.authPass(app, mobile, pass) + "&" + Util.getRequestURL(params));
		LoginModel model = AppData.gson.fromJson(res, LoginModel.class);
		if (model.getRet() == 0) {
			ShareData share = new ShareData(app);
			share.setlogin(model);
			share.close();
		}
		return model;
	}
}
