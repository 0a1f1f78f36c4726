package com.galrorio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Test support: the stand-in server behind the JVM proxy setting, and waiting on the paused main looper. */
public class Env {
	private static StubServer server;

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
}
