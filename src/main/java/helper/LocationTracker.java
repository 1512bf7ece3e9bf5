package helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/**
 * The device's position for the list screens: one app-wide subscription to the fused location
 * provider, started and stopped with the screens (each start needs a matching stop; updates end
 * with the last stop). Fixes arrive as LiveData; the last fix is kept. A fix with a 0.0
 * coordinate is no fix and is dropped.
 */
public class LocationTracker {

	private static final long INTERVAL_MILLIS = 10 * 1000;

	private static MutableLiveData<Location> locationLiveData = new MutableLiveData<>();
	private static Location lastLocation;
	/**
	 * The application the state belongs to; a new application (a new process, or a new test)
	 * starts with no fix.
	 */
	private static Context applicationContext;
	private static FusedLocationProviderClient client;
	private static int starts;

	private static final LocationCallback callback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			if (locationResult == null) {
				return;
			}
			for (Location location : locationResult.getLocations()) {
				onFix(location);
			}
		}
	};

	/**
	 * Starts high-accuracy updates about every 10 seconds, and takes the provider's last known fix
	 * at once, when a location permission is held. Later starts only count.
	 */
	@SuppressLint("MissingPermission")
	public static void start(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext != applicationContext) {
			applicationContext = appContext;
			locationLiveData = new MutableLiveData<>();
			lastLocation = null;
			client = null;
			starts = 0;
		}
		starts++;
		if (client != null) {
			return;
		}
		if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationRequest request = LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		request.setInterval(INTERVAL_MILLIS);
		request.setFastestInterval(INTERVAL_MILLIS);
		client = LocationServices.getFusedLocationProviderClient(appContext);
		client.requestLocationUpdates(request, callback, Looper.getMainLooper());
		client.getLastLocation().addOnSuccessListener(LocationTracker::onFix);
	}

	/**
	 * Ends the updates when every start has been matched. The last fix stays known.
	 */
	public static void stop() {
		if (starts > 0) {
			starts--;
		}
		if (starts == 0 && client != null) {
			client.removeLocationUpdates(callback);
			client = null;
		}
	}

	public static LiveData<Location> getLocationLiveData() {
		return locationLiveData;
	}

	/**
	 * The last fix, or null before the first one.
	 */
	public static LatLng getLastLatLng() {
		Location location = lastLocation;
		return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
	}

	public static Double getLatitude() {
		Location location = lastLocation;
		return location == null ? null : location.getLatitude();
	}

	public static Double getLongitude() {
		Location location = lastLocation;
		return location == null ? null : location.getLongitude();
	}

	private static void onFix(Location location) {
		if (location == null || location.getLatitude() == 0d || location.getLongitude() == 0d) {
			return;
		}
		lastLocation = location;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			locationLiveData.setValue(location);
		} else {
			locationLiveData.postValue(location);
		}
	}
}
