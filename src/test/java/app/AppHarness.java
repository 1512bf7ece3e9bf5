package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;


import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import stub.StubServer;
import stub.SignInStandIn;

/**
 * Does the host's part for a Robolectric run: starts the stub server, signs in through the
 * sign-in stand-in, sets up WorkManager, grants location and puts the device at a position.
 */
public final class AppHarness {

	/** The device position: in range of the first distributor and site of stubs/data. */
	public static final double LATITUDE = 23.7800;
	public static final double LONGITUDE = 90.4000;

	public final Application app = RuntimeEnvironment.getApplication();
	public final StubServer server = StubServer.start();

	public AppHarness() {
		resetViewModelFactory();
		Executor inline = Runnable::run;
		Configuration cfg = new Configuration.Builder().setExecutor(inline).setTaskExecutor(inline).build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		SignInStandIn.signIn(app, server.baseUrl());
		setLocation(LATITUDE, LONGITUDE);
	}

	/**
	 * Lifecycle keeps one AndroidViewModelFactory holding the first test's Application; a new test
	 * needs view models of its own Application (its preferences and database).
	 */
	private static void resetViewModelFactory() {
		try {
			Field field = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** How many location update requests the GPS provider holds. */
	public int gpsRequests() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.getLocationRequests(LocationManager.GPS_PROVIDER).size();
	}

	/** Runs the main looper until the condition holds (server replies and Room arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Lets pending server calls and storage writes land for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	public void stop() {
		server.stop();
	}
}
