/*
 * Stand-in for Google Play services' LocationCallback (not our code): receives the fixes that
 * FusedLocationProviderClient.requestLocationUpdates asked for.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
	public void onLocationResult(LocationResult result) {
	}
}
