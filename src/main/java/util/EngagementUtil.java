package util;

import android.content.Context;

import java.util.List;

import enums.VisitFor;

/**
 * The pending visit kept in "PREF_ENGAGEMENT": seven comma-separated fields in this order
 * <pre>visit type, target id, timer base millis, longitude, latitude, guid, check-out millis or
 * engagement value</pre>
 * where a null field is written as the text "null". Every writer goes through saveEngagement.
 */
public class EngagementUtil {

	/**
	 * Writes the pending visit in the seven-field form.
	 */
	public static void saveEngagement(Context context, String visitFor, Long targetId, Long timerBase,
			Double longitude, Double latitude, String guid, Long value) {
		String separator = ",";
		String engagement = visitFor + separator
				+ targetId + separator
				+ timerBase + separator
				+ longitude + separator
				+ latitude + separator
				+ guid + separator
				+ value;
		PreferenceUtil.putString(context, PreferenceUtil.KEY_ENGAGEMENT, engagement);
	}

	/**
	 * True when the pending-visit fields are a project visit (field 0) for siteId (field 1). A
	 * null or short list, a null site id or a non-numeric id is no match.
	 */
	public static boolean isSameSite(List<String> engagementFields, Long siteId) {
		if (siteId == null || engagementFields == null || engagementFields.size() < 2) {
			return false;
		}
		if (!VisitFor.VISIT_FOR_PROJECT.getName().equals(engagementFields.get(0))) {
			return false;
		}
		try {
			return siteId.equals(Long.valueOf(engagementFields.get(1).trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
