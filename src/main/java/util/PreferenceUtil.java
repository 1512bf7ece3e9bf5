package util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes the app's settings in one SharedPreferences file: what sign-in stored (server
 * address, tokens, user, permissions, feature flags) and the visit state ("PREF_ENGAGEMENT").
 */
public class PreferenceUtil {

	public static final String PREF_FILE = "dalveno_prefs";

	/** Server base URL, e.g. "http://127.0.0.1:8765/". */
	public static final String KEY_BASE_URL = "PREF_BASE_URL";
	public static final String KEY_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";
	public static final String KEY_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
	/** Gson JSON of the signed-in user (UserDTO). */
	public static final String KEY_USER = "PREF_USER";
	/**
	 * The pending visit, seven comma-separated fields: visit type, target id, timer base millis,
	 * longitude, latitude, guid, check-out millis or engagement value. See EngagementUtil.
	 */
	public static final String KEY_ENGAGEMENT = "PREF_ENGAGEMENT";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * The stored long, or defaultValue when the key is not stored.
	 */
	public static Long getLong(Context context, String key, Long defaultValue) {
		SharedPreferences preferences = prefs(context);
		return preferences.contains(key) ? Long.valueOf(preferences.getLong(key, 0L)) : defaultValue;
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	/**
	 * A copy of the stored set, empty when the key is not stored.
	 */
	public static Set<String> getStringSet(Context context, String key) {
		return new HashSet<>(prefs(context).getStringSet(key, new HashSet<>()));
	}

	public static void putStringSet(Context context, String key, Set<String> values) {
		prefs(context).edit().putStringSet(key, new HashSet<>(values)).apply();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}
}
