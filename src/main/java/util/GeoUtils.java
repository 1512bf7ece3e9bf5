package util;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.workmanager.VisitWorker;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.dalveno.generic.ui.distributor.DistributorViewModel;

import entity.OrderItem;
import entity.Visit;
import enums.VisitFor;
import helper.UserHelper;
import mapper.ProjectMapper;
import offline.OfflineEngagement;
import storage.OfflineStore;

/**
 * Distance limits and the project-site visit rules. The limit is the smallest non-zero allowed
 * distance of the engagement activities; null, 0 and Double.MAX_VALUE mean no limit. The pending
 * visit is the seven-field "PREF_ENGAGEMENT" (see EngagementUtil).
 */
public class GeoUtils {

	// region distance limit

	/**
	 * The smallest non-zero allowed distance among the activities, skipping nulls; for
	 * [null, 0, 250, 100] it is 100. Double.MAX_VALUE (no limit) when none qualifies.
	 */
	public static Double parseRadius(List<OrderItem> activities) {
		return activities == null ? Double.MAX_VALUE : DistributorViewModel.smallestAllowedDistance(activities);
	}

	/**
	 * True when the device is within maxDistance metres of the site. Passes when there is no limit,
	 * when strict is false, or when the distance can't be measured (either position missing or
	 * 0.0).
	 */
	public static boolean isWithinRange(Double maxDistance, Double siteLatitude, Double siteLongitude,
			Double latitude, Double longitude, boolean strict) {
		if (!hasLimit(maxDistance) || !strict) {
			return true;
		}
		if (CommonUtil.isInvalidLocation(siteLatitude, siteLongitude)
				|| CommonUtil.isInvalidLocation(latitude, longitude)) {
			return true;
		}
		Double distance = CommonUtil.calculateDistance(siteLatitude, latitude, siteLongitude, longitude);
		return distance == null || distance <= maxDistance;
	}

	private static boolean hasLimit(Double limit) {
		return limit != null && limit != 0d && limit != Double.MAX_VALUE;
	}

	// endregion

	// region engagement rules

	/**
	 * Whether a site can be checked in (the list's edit button): allowed, the site located when a
	 * limit exists, and no visit pending elsewhere. A visit pending at this site always counts.
	 *
	 * @param hasPendingVisit  a visit is pending
	 * @param pendingProjectId the project of the pending visit (getPendingProjectId), or null
	 */
	public static boolean canCheckIn(boolean allowVisits, Double maxDistance, Double siteLatitude,
			Double siteLongitude, boolean hasPendingVisit, Long pendingProjectId, Long siteId) {
		boolean engagedHere = pendingProjectId != null && pendingProjectId.equals(siteId);
		return canEngage(allowVisits, maxDistance, siteLatitude, siteLongitude, hasPendingVisit, engagedHere);
	}

	/**
	 * The same rule for the site details, with the pending-visit fields and the site's project id.
	 */
	public static boolean canSave(boolean allowed, Double maxDistance, Double siteLatitude,
			Double siteLongitude, List<String> engagementFields, Long projectId) {
		return canEngage(allowed, maxDistance, siteLatitude, siteLongitude,
				hasPendingVisit(engagementFields), EngagementUtil.isSameSite(engagementFields, projectId));
	}

	/**
	 * An engagement stored for another target blocks this one; none, or one here, is allowed. One
	 * already open here stays allowed without permission or location.
	 */
	private static boolean canEngage(boolean allowed, Double maxDistance, Double siteLatitude,
			Double siteLongitude, boolean hasPendingVisit, boolean engagedHere) {
		boolean locationCheckPassed = !hasLimit(maxDistance)
				|| !CommonUtil.isInvalidLocation(siteLatitude, siteLongitude);
		boolean hasValidSession = !hasPendingVisit || engagedHere;
		return (allowed && locationCheckPassed && hasValidSession) || engagedHere;
	}

	/**
	 * True when the pending-visit fields hold a visit (a type and a target).
	 */
	public static boolean hasPendingVisit(List<String> engagementFields) {
		return engagementFields != null && engagementFields.size() >= 2;
	}

	/**
	 * The site id of a pending project visit (field 1), or null when nothing is pending, the
	 * visit is not for a project or the id is not a number.
	 */
	public static Long getPendingProjectId(List<String> engagementFields) {
		if (!hasPendingVisit(engagementFields)
				|| !VisitFor.VISIT_FOR_PROJECT.getName().equals(engagementFields.get(0))) {
			return null;
		}
		try {
			return Long.valueOf(engagementFields.get(1).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// endregion

	// region pending visit

	/**
	 * Records a project visit as pending: project id, start time, position, guid and value.
	 */
	public static void saveVisitLocally(Context context, Long projectId, long timeMillis, Double longitude,
			Double latitude, String guid, Long value) {
		EngagementUtil.saveEngagement(context, VisitFor.VISIT_FOR_PROJECT.getName(), projectId, timeMillis,
				longitude, latitude, guid, value);
	}

	/**
	 * Stores timeMillis as the pending visit's last field (its check-out time), keeping the other
	 * fields. Nothing happens when fewer than seven fields are given.
	 */
	public static void updateLastVisitTime(Context context, List<String> engagementFields, long timeMillis) {
		if (engagementFields == null || engagementFields.size() < 7) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			builder.append(engagementFields.get(i)).append(",");
		}
		builder.append(timeMillis);
		PreferenceUtil.putString(context, PreferenceUtil.KEY_ENGAGEMENT, builder.toString());
	}

	public static void clearPendingVisits(Context context) {
		PreferenceUtil.remove(context, PreferenceUtil.KEY_ENGAGEMENT);
	}

	// endregion

	// region engagement

	/**
	 * The project engagement of the pending visit: duration is field 6 minus field 2 in whole
	 * seconds, check-in time is now minus that, check-out time now; field 5 is the xid; fields 4
	 * and 3 the check-in position and the given position the check-out one. Unparseable fields
	 * count as 0.
	 */
	public static EngagementDTO buildEngagement(Context context, Visit site, List<String> engagementFields,
			Double latitude, Double longitude) {
		String guid = null;
		long checkIn = 0L;
		long checkOut = 0L;
		double checkInLongitude = 0d;
		double checkInLatitude = 0d;
		try {
			guid = engagementFields.get(5);
			checkIn = Long.parseLong(engagementFields.get(2));
			checkOut = Long.parseLong(engagementFields.get(6));
			checkInLongitude = Double.parseDouble(engagementFields.get(3));
			checkInLatitude = Double.parseDouble(engagementFields.get(4));
		} catch (Exception e) {
			e.printStackTrace();
		}
		long durationSeconds = (checkOut - checkIn) / 1000;
		EngagementDTO engagement = new EngagementDTO();
		engagement.setProject(ProjectMapper.toDto(site));
		engagement.setVisitFor(VisitFor.VISIT_FOR_PROJECT.getName());
		engagement.setDuration(durationSeconds);
		engagement.setUser(UserHelper.getUser(context));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis() - durationSeconds * 1000);
		engagement.setCheckInTime(DateUtil.formatDateTime(calendar));
		engagement.setCheckOutTime(DateUtil.formatDateTime(Calendar.getInstance()));
		if (CommonUtil.isNotBlank(guid) && !"null".equals(guid)) {
			engagement.setXid(guid);
		}
		LocationDTO checkInLocation = new LocationDTO();
		checkInLocation.setLatitude(checkInLatitude);
		checkInLocation.setLongitude(checkInLongitude);
		engagement.setCheckInLocation(checkInLocation);
		LocationDTO checkOutLocation = new LocationDTO();
		checkOutLocation.setLatitude(latitude);
		checkOutLocation.setLongitude(longitude);
		engagement.setCheckOutLocation(checkOutLocation);
		return engagement;
	}

	/**
	 * Stores the engagement for VisitWorker to send later (its JSON, its visit type, the submit
	 * time as engagement id and a request code from 0 to 30) and schedules the worker: every 15
	 * minutes while connected, replacing an earlier schedule.
	 */
	public static void saveEngagementLocally(Context context, EngagementDTO engagement, long submitTimeMillis) {
		OfflineEngagement offline = new OfflineEngagement();
		offline.setJson(new Gson().toJson(engagement));
		offline.setVisitFor(engagement.getVisitFor() != null ? engagement.getVisitFor()
				: VisitFor.VISIT_FOR_PROJECT.getName());
		offline.setEngagementId(submitTimeMillis);
		offline.setRequestCode((long) new Random().nextInt(31));
		new OfflineStore(context).save(offline);
		PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(VisitWorker.class, 15, TimeUnit.MINUTES)
				.setConstraints(new Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build())
				.build();
		WorkManager.getInstance(context)
				.enqueueUniquePeriodicWork("visit_add_worker", ExistingPeriodicWorkPolicy.REPLACE, request);
	}

	// endregion
}
