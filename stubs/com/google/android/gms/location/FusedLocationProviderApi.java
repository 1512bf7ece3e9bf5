/*
 * Stand-in for Google Play services' FusedLocationProviderApi (not our code), the older form of
 * FusedLocationProviderClient reached through a GoogleApiClient: the same GPS fixes go to a
 * LocationListener.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		new FusedLocationProviderClient(client.getContext()).requestLocationUpdates(request, new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult result) {
				for (Location location : result.getLocations()) {
					listener.onLocationChanged(location);
				}
			}
		}, null);
	}
}
