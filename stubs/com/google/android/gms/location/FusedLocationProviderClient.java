/*
 * Stand-in for Google Play services' FusedLocationProviderClient (not our code). The position comes
 * from Android's LocationManager GPS provider (which Robolectric's ShadowLocationManager sets):
 * each fix it reports reaches the callback, and getLastLocation gives its last known fix. The
 * caller must hold a location permission, as with the real client.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
	private final LocationManager locationManager;
	private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

	FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Delivers each GPS fix on the looper given, or on the calling thread's looper when it is null.
	 */
	public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		android.location.LocationListener listener =
				location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
		listeners.put(callback, listener);
		Looper target = looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, target);
	}

	public void removeLocationUpdates(LocationCallback callback) {
		android.location.LocationListener listener = listeners.remove(callback);
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
	}

	/** The GPS provider's last known fix; null when there is none. */
	public Task<Location> getLastLocation() {
		return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	}
}
