package helper;

import android.content.Context;

import util.PreferenceUtil;

/**
 * Keeps the server id of the open engagement (from a successful check-in) until check-out.
 */
public class EngagementPreferences {

	static final String KEY_ENGAGEMENT_ID = "PREF_ENGAGEMENT_ID";

	public static void saveEngagementId(Context context, Long engagementId) {
		if (engagementId == null) {
			clearEngagementId(context);
		} else {
			PreferenceUtil.putLong(context, KEY_ENGAGEMENT_ID, engagementId);
		}
	}

	/**
	 * The stored id, or null when none is stored.
	 */
	public static Long getEngagementId(Context context) {
		return PreferenceUtil.getLong(context, KEY_ENGAGEMENT_ID, null);
	}

	public static void clearEngagementId(Context context) {
		PreferenceUtil.remove(context, KEY_ENGAGEMENT_ID);
	}
}
