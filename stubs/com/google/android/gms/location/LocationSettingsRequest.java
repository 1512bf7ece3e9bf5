/*
 * Stand-in for Google Play services' LocationSettingsRequest (not our code). SettingsApi only asks
 * whether the GPS provider is on, so the request's contents are not kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

	public static class Builder {
		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public Builder setAlwaysShow(boolean alwaysShow) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest();
		}
	}
}
