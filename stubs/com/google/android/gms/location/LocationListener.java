/*
 * Stand-in for Google Play services' LocationListener (not our code): receives the fixes that
 * LocationServices.FusedLocationApi.requestLocationUpdates asked for.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
