/*
 * Gives Robolectric tests a controlled device: device() points the fixed data path at this run's
 * data folder and clears the app's static state, locate() gives one fix to the location providers
 * and to HostGeocoder, and shop() sends the JVM's plain HTTP traffic to a local ShopServer.
 * launch() starts InitActivity as the launcher would and runs the main looper until that activity
 * starts another screen, which follow() then builds from the recorded Intent. device() empties the
 * geocoder's list, so locate() must be called after it. The shop lives in a static field and is
 * started once per JVM, and device() does not reset it.
 */
package com.cymeria.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** The host's part of a run or test: device folders, location, the shop stand-in, and following the Intents the app starts. */
public final class Host {
	/**
	 * Shared by every test in the JVM, so all tests use one server and one proxy setting.
	 */
	private static ShopServer shop;

	private Host() {
	}

	/** A new device: /data/data/com.cymeria is this run's data folder, and the app's singletons start anew. */
	public static Context device() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The fixed absolute path becomes a symbolic link to Robolectric's data folder for this
		// run, so code that uses the absolute path works on the same files as getDataDir().
		Path link = new File("/data/data/com.cymeria").toPath();
		Files.createDirectories(link.getParent());
		// A link left by an earlier run is removed first, because createSymbolicLink throws
		// FileAlreadyExistsException when the path already exists.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, app.getDataDir().toPath());
		// Classes and fields are found by name through reflection, so renaming any of them makes
		// this method throw at run time instead of failing to compile.
		ReflectionHelpers.setStaticField(Class.forName("com.cymeria.server.CheckNetWorkState"), "checkNetWorkState", null);
		ReflectionHelpers.setStaticField(Class.forName("com.cymeria.source.UserInfo"), "mUserInfo", null);
		Class<?> city = Class.forName("com.cymeria.source.City");
		ReflectionHelpers.setStaticField(city, "cityName", null);
		ReflectionHelpers.setStaticField(city, "cityID", null);
		ReflectionHelpers.setStaticField(city, "changCity", false);
		// This also drops any address given by an earlier locate(), which is why locate() comes
		// after device().
		HostGeocoder.addresses.clear();
		return app;
	}

	/** The device is at lat/lng, and the geocoder names that place with the given address line. */
	public static void locate(double lat, double lng, String addressLine) {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the same fix, so the app finds it whichever provider it asks.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
		// The list holds only this one address, and HostGeocoder returns it whatever coordinates
		// the app looks up.
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, addressLine);
		a.setLatitude(lat);
		a.setLongitude(lng);
		HostGeocoder.addresses.clear();
		HostGeocoder.addresses.add(a);
	}

	/** Starts the shop stand-in once and points the app's URLs at it through the JVM's proxy setting. */
	public static ShopServer shop() throws Exception {
		if (shop == null) {
			shop = ShopServer.start(0);
			// HttpURLConnection reads http.proxyHost and http.proxyPort, so requests to http: URLs
			// for any host reach the local server; https: URLs use the https.* properties instead.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(shop.getPort()));
		}
		return shop;
	}

	/** Runs the main looper until the condition holds (background threads post to it), at most ms. */
	public static boolean idleUntil(BooleanSupplier condition, long ms) throws InterruptedException {
		// The condition is checked at least once, even when ms is 0. For ms 15000, the 20 ms
		// sleeps allow at most about 750 rounds.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Idling first runs the work that background threads posted since the last round, and
			// only then is the condition checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The sleep gives background threads time to finish and post more work to the main
			// looper.
			Thread.sleep(20);
		}
	}

	/** Launches the next Intent that the activity started, as the device would; null when it started none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// getNextStartedActivity removes the Intent from the activity's queue, so each call yields
		// the next Intent that was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		// An implicit Intent has no component to map to a class, so it is treated as no start.
		if (next == null || next.getComponent() == null) {
			return null;
		}
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Launches the app as the launcher does and follows it to its next screen. */
	public static <T extends Activity> T launch() throws Exception {
		final Activity init = Robolectric.buildActivity(Class.forName("com.cymeria.InitActivity").asSubclass(Activity.class),
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// peekNextStartedActivity leaves the Intent in the queue, so follow() can still
				// take it.
				return shadowOf(init).peekNextStartedActivity() != null;
			}
		}, 15000);
		// The false result of a 15 s timeout is ignored, and follow() then returns null because
		// nothing was started.
		return follow(init);
	}
}
