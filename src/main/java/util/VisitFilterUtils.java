package util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import entity.Visit;

/**
 * The site list's daily rules. A site is visited on a day when its visit date, trimmed, begins
 * with that day ("yyyy-MM-dd"), the same rule as the list's highlight.
 */
public class VisitFilterUtils {

	/**
	 * The sites visited today (isTodays true) or not visited today (false), in input order. Null
	 * entries are dropped; null input gives an empty list.
	 */
	public static List<Visit> filterByMode(List<Visit> visits, boolean isTodays, String today) {
		List<Visit> result = new ArrayList<>();
		if (visits == null) {
			return result;
		}
		for (Visit visit : visits) {
			if (visit != null && isVisitedOn(visit, today) == isTodays) {
				result.add(visit);
			}
		}
		return result;
	}

	/**
	 * How many sites were visited today; null input counts 0.
	 */
	public static int countMatching(List<Visit> visits, String today) {
		return visits == null ? 0 : filterByMode(visits, true, today).size();
	}

	/**
	 * The market ids whose last visits and orders are still to be fetched today: the distinct
	 * markets of the sites (only the site of projectId when one is given) whose visit order date is
	 * not today, in first-seen order.
	 */
	public static List<Long> collectProjectIds(List<Visit> visits, Long projectId, String today) {
		Set<Long> marketIds = new LinkedHashSet<>();
		if (visits != null) {
			for (Visit visit : visits) {
				if (visit == null || visit.getMarketId() == null) {
					continue;
				}
				if (projectId != null && !projectId.equals(visit.getProjectId())) {
					continue;
				}
				if (today != null && today.equals(visit.getVisitOrderDate())) {
					continue;
				}
				marketIds.add(visit.getMarketId());
			}
		}
		return new ArrayList<>(marketIds);
	}

	private static boolean isVisitedOn(Visit visit, String day) {
		String date = visit.getVisitDate();
		if (day == null || CommonUtil.isBlank(date)) {
			return false;
		}
		date = date.trim();
		return day.equals(date.length() > 10 ? date.substring(0, 10) : date);
	}
}
