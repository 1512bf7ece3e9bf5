/*
 * Stand-in for Google Play services' LocationServices (not our code): the entry points of the
 * location stand-in, whose fixes come from Android's LocationManager GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
	/** Passed to GoogleApiClient.Builder.addApi. */
	public static final Object API = new Object();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final SettingsApi SettingsApi = new SettingsApi();

	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return new FusedLocationProviderClient(context);
	}
}
