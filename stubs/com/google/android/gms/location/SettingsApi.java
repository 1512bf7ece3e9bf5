/*
 * Stand-in for Google Play services' SettingsApi (not our code): the settings are satisfied when
 * Android's GPS provider is enabled; otherwise the status asks for a resolution (the system's
 * location settings).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
			LocationSettingsRequest request) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return new PendingResult<>(new LocationSettingsResult(new Status(enabled
				? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED)));
	}
}
