package util;

import android.content.Context;

import com.dalveno.generic.DalveNoApplication;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Shared null, empty, equality, location and URL rules. A location with a null or 0.0 coordinate
 * counts as no fix; distances are great-circle metres.
 */
public class CommonUtil {

	private static final double EARTH_RADIUS_METRES = 6371000d;

	// region empty and blank

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/**
	 * True when the pending-visit fields hold a visit not yet submitted.
	 */
	public static boolean hasRemainingVisits(List<String> engagementFields) {
		return isNotEmpty(engagementFields);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * Null, empty or only whitespace.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}

	/**
	 * True when any value is null. 0.0 is a value.
	 */
	public static boolean isAnyNull(Object... values) {
		if (values == null) {
			return true;
		}
		for (Object value : values) {
			if (value == null) {
				return true;
			}
		}
		return false;
	}

	// endregion

	// region equality

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean isEqual(Object first, Object second) {
		return Objects.equals(first, second);
	}

	/**
	 * Equal ignoring case and surrounding spaces; null matches nothing.
	 */
	public static boolean isSimilar(String first, String second) {
		return first != null && second != null && first.trim().equalsIgnoreCase(second.trim());
	}

	public static boolean isDifferent(Double first, Double second) {
		return !isEqual(first, second);
	}

	/**
	 * True when value is a number other than zero (the caller's zero, e.g. 0.0); null is not.
	 */
	public static boolean isNonZero(Double value, double zero) {
		return value != null && isDifferent(value, zero);
	}

	/**
	 * True when both are numbers and first is greater than second.
	 */
	public static boolean isGreater(Double first, Double second) {
		return first != null && second != null && first > second;
	}

	public static boolean isTrue(Boolean value) {
		return Boolean.TRUE.equals(value);
	}

	public static boolean isFalse(Boolean value) {
		return Boolean.FALSE.equals(value);
	}

	// endregion

	// region location

	/**
	 * No fix: either coordinate null or 0.0.
	 */
	public static boolean isInvalidLocation(Double latitude, Double longitude) {
		return latitude == null || longitude == null || latitude == 0d || longitude == 0d;
	}

	/**
	 * Great-circle (haversine) distance in metres between (lat1, lng1) and (lat2, lng2); note the
	 * argument order lat1, lat2, lng1, lng2. Null when any value is null.
	 */
	public static Double calculateDistance(Double lat1, Double lat2, Double lng1, Double lng2) {
		if (isAnyNull(lat1, lat2, lng1, lng2)) {
			return null;
		}
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double deltaPhi = Math.toRadians(lat2 - lat1);
		double deltaLambda = Math.toRadians(lng2 - lng1);
		double a = Math.sin(deltaPhi / 2) * Math.sin(deltaPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(deltaLambda / 2) * Math.sin(deltaLambda / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return EARTH_RADIUS_METRES * c;
	}

	// endregion

	// region text

	/**
	 * Ids from a comma-separated text such as "1,3"; blank or non-numeric parts are skipped, and
	 * null gives an empty list.
	 */
	public static List<Long> parseIdList(String text) {
		List<Long> ids = new ArrayList<>();
		if (text == null) {
			return ids;
		}
		for (String part : text.split(",")) {
			try {
				ids.add(Long.valueOf(part.trim()));
			} catch (NumberFormatException ignored) {
			}
		}
		return ids;
	}

	// endregion

	// region urls

	/**
	 * The URL to load an image from: a full URL or data URI (http, https, data, file, content)
	 * is kept as it is, and a server path is put after the server address sign-in stored. Blank
	 * gives null.
	 */
	public static String getImageUrl(String path) {
		if (isBlank(path)) {
			return null;
		}
		String value = path.trim();
		String lower = value.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("data:")
				|| lower.startsWith("file:") || lower.startsWith("content:")) {
			return value;
		}
		Context context = DalveNoApplication.getInstance();
		String baseUrl = context == null ? null
				: PreferenceUtil.getString(context, PreferenceUtil.KEY_BASE_URL, null);
		if (isBlank(baseUrl)) {
			return value;
		}
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		while (value.startsWith("/")) {
			value = value.substring(1);
		}
		return baseUrl + value;
	}

	/**
	 * True when the value, made full by getImageUrl, is an http or https URL with a host.
	 */
	public static boolean isValidUrl(String url) {
		String fullUrl = getImageUrl(url);
		if (fullUrl == null) {
			return false;
		}
		try {
			URI uri = new URI(fullUrl);
			String scheme = uri.getScheme();
			return uri.getHost() != null
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
		} catch (Exception e) {
			return false;
		}
	}

	// endregion
}
