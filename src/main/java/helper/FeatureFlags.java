package helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import enums.FeatureKey;
import util.PreferenceUtil;

/**
 * The feature flags sign-in stored, kept as a JSON object of flag name to value. A flag that was
 * not stored is off, or the given default.
 */
public class FeatureFlags {

	static final String KEY_FLAGS = "PREF_FEATURE_FLAGS";

	/**
	 * Replaces the stored flags with the given values by feature key name.
	 */
	public static void saveFlags(Context context, Map<String, Boolean> flags) {
		PreferenceUtil.putString(context, KEY_FLAGS, new Gson().toJson(flags));
	}

	public static boolean isEnabled(Context context, FeatureKey key) {
		return isEnabledOrDefault(context, key, false);
	}

	public static boolean isEnabledOrDefault(Context context, FeatureKey key, boolean defaultValue) {
		String json = PreferenceUtil.getString(context, KEY_FLAGS, null);
		if (key == null || json == null) {
			return defaultValue;
		}
		Map<String, Boolean> flags = new Gson().fromJson(json, new TypeToken<Map<String, Boolean>>() {
		}.getType());
		Boolean value = flags == null ? null : flags.get(key.name());
		return value == null ? defaultValue : value;
	}
}
