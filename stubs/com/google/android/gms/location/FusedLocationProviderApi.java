/*
 * Stand-in for Google Play services' FusedLocationProviderApi (not our code), the older form of
 * FusedLocationProviderClient reached through a GoogleApiClient: the same GPS fixes go to a
 * LocationListener until its updates are removed.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, Runnable> removals = new HashMap<>();

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		removeLocationUpdates(client, listener);
		FusedLocationProviderClient provider = new FusedLocationProviderClient(client.getContext());
		LocationCallback callback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult result) {
				for (Location location : result.getLocations()) {
					listener.onLocationChanged(location);
				}
			}
		};
		provider.requestLocationUpdates(request, callback, null);
		removals.put(listener, () -> provider.removeLocationUpdates(callback));
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		Runnable removal = removals.remove(listener);
		if (removal != null) {
			removal.run();
		}
	}
}
