/*
 * Checks shared helpers against the data the harness stored. These cover CommonUtil distance and
 * null or invalid-location rules, the GeoUtils radius, range and check-in rules, the distributor
 * search score, and the VisitFilterViewModel site query. They also cover the permissions, feature
 * flags, engagement id and pending visit kept in preferences. Tests that change preferences rely
 * on a fresh harness per test. The helpers at the end rebuild the search, set ids on filter
 * entities, and wait for LiveData values through AppHarness.waitFor.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.dalveno.generic.DalveNoApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.AppHarness;
import c2.DistanceCalculator;
import entity.Category;
import entity.Distributor;
import entity.OrderItem;
import entity.Region;
import entity.SiteType;
import entity.Visit;
import entity.VisitStatusOption;
import enums.ActionKey;
import enums.FeatureKey;
import enums.VisitFor;
import helper.ActionPermissions;
import helper.EngagementPreferences;
import helper.FeatureFlags;
import model.SiteFilter;
import p1.DistanceItem;
import sync.SiteSyncTask;
import ui.filter.VisitFilterViewModel;

/**
 * The shared rules the screens rest on, through the classes as the screens call them: distances,
 * no-fix and range rules, search ranking, the site query's filters, and the session that sign-in
 * stored (permissions, flags, the engagement id and the pending visit).
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

	/**
	 * A new harness per test, so preference changes in one test don't reach another.
	 */
	private final AppHarness harness = new AppHarness();
	private final Context context = harness.app;

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void distancesNoFixAndRange() {
		// 0.01 degree of latitude is about 1112 m; the arguments go lat1, lat2, lng1, lng2.
		assertEquals(1112, CommonUtil.calculateDistance(23.78, 23.79, 90.40, 90.40), 1);
		// A null coordinate makes the distance null, not zero.
		assertNull(CommonUtil.calculateDistance(23.78, null, 90.40, 90.40));
		// isAnyNull checks only for null, so 0.0, 0.0 passes it, while isInvalidLocation below
		// rejects a zero latitude.
		assertFalse(CommonUtil.isAnyNull(0.0, 0.0));
		assertTrue(CommonUtil.isAnyNull(23.78, null));
		assertTrue(CommonUtil.isInvalidLocation(0.0, 90.40));
		assertTrue(CommonUtil.isInvalidLocation(23.78, null));
		assertFalse(CommonUtil.isInvalidLocation(23.78, 90.40));

		// The limit is the smallest non-zero allowed distance of the stored activities (200, 300, 0).
		VisitFilterViewModel viewModel = new VisitFilterViewModel(harness.app);
		// loadActivities fills getItems asynchronously; await observes the LiveData and waits for
		// a non-null list.
		viewModel.loadActivities();
		List<OrderItem> activities = await(viewModel.getItems());
		// Of the limits 200, 300 and 0, the zero is skipped and the smallest rest, 200, is the
		// radius; the third activity alone has only the zero, so its radius is Double.MAX_VALUE.
		assertEquals(200.0, GeoUtils.parseRadius(activities), 0);
		assertEquals(Double.MAX_VALUE, GeoUtils.parseRadius(activities.subList(2, 3)), 0);

		// Site at 23.78/90.40; the device ~111 m or ~1112 m away, or without a fix.
		assertTrue(GeoUtils.isWithinRange(200.0, 23.78, 90.40, 23.781, 90.40, true));
		// Here the device coordinates follow the site's, while calculateDistance takes both
		// latitudes first.
		assertFalse(GeoUtils.isWithinRange(200.0, 23.78, 90.40, 23.79, 90.40, true));
		// A null, zero or MAX_VALUE limit imposes nothing, so even the device about 1112 m away
		// passes.
		for (Double noLimit : new Double[]{null, 0.0, Double.MAX_VALUE}) {
			assertTrue(GeoUtils.isWithinRange(noLimit, 23.78, 90.40, 23.79, 90.40, true));
		}
		// With the last flag false, the same device outside the 200 m limit passes.
		assertTrue(GeoUtils.isWithinRange(200.0, 23.78, 90.40, 23.79, 90.40, false));
		// A device at 0.0, 0.0 counts as having no fix, and no fix passes the range check.
		assertTrue(GeoUtils.isWithinRange(200.0, 23.78, 90.40, 0.0, 0.0, true));
		// A site without coordinates can't be checked in while a limit applies.
		assertFalse(GeoUtils.canCheckIn(true, 200.0, 0.0, 0.0, false, null, 5L));
		// With a MAX_VALUE limit a site with null coordinates can be checked in.
		assertTrue(GeoUtils.canCheckIn(true, Double.MAX_VALUE, null, null, false, null, 5L));
	}

	@Test
	public void searchDropsRowsWithoutMatchAndPutsTheBestFirst() {
		// Codes come out as D-001 to D-004; phone and contact person stay unset, so only name,
		// code and address can match.
		List<Distributor> rows = Arrays.asList(row(1, "Hardsteel Depot", "Banani"),
				row(2, "Mirpur Steel House", "Mirpur"), row(3, "Steel", "Gulshan"), row(4, "Rahman Traders", "Gulshan"));
		// Equal 3, word prefix 2, contained 1, ignoring case.
		assertEquals(Arrays.asList(3L, 2L, 1L), search(rows, "STEEL"));
		// Each word adds its best score: 1 + 3 beats 3 and 2.
		assertEquals(Arrays.asList(1L, 3L, 2L), search(rows, "steel banani"));
		// No word matches any field, so every row scores 0 and is dropped, leaving an empty list.
		assertEquals(Collections.emptyList(), search(rows, "uttara"));
	}

	@Test
	public void siteQueryLeavesOutTheFiltersThatAreNull() {
		// A one-element array lets the lambda set the flag.
		boolean[] synced = new boolean[1];
		// The filters are checked only after SiteSyncTask's callback fires on the app database.
		new SiteSyncTask(context, result -> synced[0] = true).execute(((DalveNoApplication) context).getDatabase());
		AppHarness.waitFor(() -> synced[0]);
		VisitFilterViewModel viewModel = new VisitFilterViewModel(harness.app);
		// An observer keeps the mediator active; MediatorLiveData only follows its sources while
		// observed.
		viewModel.getResultMediator().observeForever(sites -> {
		});

		// Sites by name: 2 Banani, 1 Gulshan, 3 Mirpur, 4 Tejgaon, 5 Uttara.
		assertSites(viewModel, new SiteFilter(), 2L, 1L, 3L, 4L, 5L);
		SiteFilter filter = new SiteFilter();
		// Only approval status is set; the other filters stay null and are left out of the query.
		filter.setApprovalStatus("WAITING_FOR_APPROVAL");
		assertSites(viewModel, filter, 4L, 5L);
		filter.setApprovalStatus("APPROVED");
		// Approval status and region combine, narrowing the list to sites 2 and 1, still in name
		// order.
		filter.setRegion(withId(new Region(), 1L));
		assertSites(viewModel, filter, 2L, 1L);
		filter = new SiteFilter();
		filter.setSiteType(withId(new SiteType(), 3L));
		// Site type and category together match sites 3 and 5.
		filter.setCategory(withId(new Category(), 1L));
		assertSites(viewModel, filter, 3L, 5L);
		filter = new SiteFilter();
		VisitStatusOption project = new VisitStatusOption();
		project.setId(4L);
		filter.setVisitStatusOption(project);
		assertSites(viewModel, filter, 4L);
		filter.setVisitStatusOption(null);
		// With the status option cleared and REJECTED asked for, no site matches and the expected
		// id list is empty.
		filter.setApprovalStatus("REJECTED");
		assertSites(viewModel, filter);
	}

	@Test
	public void sessionComesFromWhatSignInStored() {
		assertTrue(ActionPermissions.hasPermission(context, ActionKey.CREATE_DISTRIBUTOR_ENGAGEMENT));
		assertFalse(ActionPermissions.hasPermission(context, ActionKey.CREATE_DISTRIBUTOR_RETURN_BY_SERIAL));
		// hasAnyPermission is true when one key is granted, here VIEW_CUSTOMER, and false when
		// none is.
		assertTrue(ActionPermissions.hasAnyPermission(context, ActionKey.CREATE_DISTRIBUTOR_RETURN_BY_SERIAL,
				ActionKey.VIEW_CUSTOMER));
		assertFalse(ActionPermissions.hasAnyPermission(context, ActionKey.CREATE_DISTRIBUTOR_RETURN_BY_SERIAL,
				ActionKey.VIEW_PRODUCT_SERIAL_INFO_OF_DISTRIBUTOR_MAIN_STOCK));
		assertTrue(FeatureFlags.isEnabled(context, FeatureKey.SHOW_ACTIONS_OF_DISTRIBUTOR_AFTER_CHECK_IN));
		// A stored false wins over the default true passed in.
		assertFalse(FeatureFlags.isEnabledOrDefault(context, FeatureKey.SAVE_ENGAGEMENT, true));
		VisitFilterViewModel viewModel = new VisitFilterViewModel(harness.app);
		assertTrue(viewModel.isEngagementCreateAllowed());
		assertFalse(viewModel.isCheckInImageRequired());

		// A sign-in that stored less: what is missing is not granted / off / the default.
		ActionPermissions.savePermissions(context, Collections.singletonList("VIEW_CUSTOMER"));
		FeatureFlags.saveFlags(context, Collections.singletonMap("SAVE_ENGAGEMENT", true));
		// A new view model is built after the stored values change.
		viewModel = new VisitFilterViewModel(harness.app);
		assertFalse(viewModel.isEngagementCreateAllowed());
		assertFalse(FeatureFlags.isEnabled(context, FeatureKey.SHOW_ACTIONS_OF_DISTRIBUTOR_AFTER_CHECK_IN));
		// A flag missing from the saved map yields the default passed in.
		assertTrue(FeatureFlags.isEnabledOrDefault(context, FeatureKey.CHECK_IN_IMAGE_REQUIRED, true));
		// The stored true wins over the default false.
		assertTrue(FeatureFlags.isEnabledOrDefault(context, FeatureKey.SAVE_ENGAGEMENT, false));
	}

	@Test
	public void engagementIdAndPendingVisitStores() {
		assertNull(EngagementPreferences.getEngagementId(context));
		EngagementPreferences.saveEngagementId(context, 1001L);
		// Saving twice keeps only the latest id.
		EngagementPreferences.saveEngagementId(context, 1002L);
		assertEquals(Long.valueOf(1002), EngagementPreferences.getEngagementId(context));
		EngagementPreferences.clearEngagementId(context);
		assertNull(EngagementPreferences.getEngagementId(context));

		// The pending visit: type, id, timer base, longitude, latitude, guid, check-out value.
		GeoUtils.saveVisitLocally(context, 2L, 1000L, 90.40, 23.78, "g-1", null);
		List<String> fields = pendingVisit();
		// The fields are stored comma-joined; 90.40 comes back as 90.4 and a null check-out value
		// as the text "null".
		assertEquals(Arrays.asList("VISIT_FOR_PROJECT", "2", "1000", "90.4", "23.78", "g-1", "null"), fields);
		assertEquals(Long.valueOf(2), GeoUtils.getPendingProjectId(fields));
		assertTrue(EngagementUtil.isSameSite(fields, 2L));
		assertFalse(EngagementUtil.isSameSite(fields, 3L));
		// Only the last field, the check-out value, is rewritten to 5000.
		GeoUtils.updateLastVisitTime(context, fields, 5000L);
		assertEquals(Arrays.asList("VISIT_FOR_PROJECT", "2", "1000", "90.4", "23.78", "g-1", "5000"), pendingVisit());
		// A distributor visit with the same id is not a visit at site 2, and blocks one there.
		EngagementUtil.saveEngagement(context, VisitFor.VISIT_FOR_DISTRIBUTOR.getName(), 2L, 1000L, 90.40, 23.78, "g-2", null);
		assertNull(GeoUtils.getPendingProjectId(pendingVisit()));
		// canSave rejects a save at site 2 while that distributor visit is pending.
		assertFalse(GeoUtils.canSave(true, 200.0, 23.78, 90.40, pendingVisit(), 2L));
		GeoUtils.clearPendingVisits(context);
		// Clearing removes the key, so a read returns the null default, not an empty string.
		assertNull(PreferenceUtil.getString(context, PreferenceUtil.KEY_ENGAGEMENT, null));
	}

	private List<String> pendingVisit() {
		// Throws NullPointerException when no pending visit is stored; it is only called after one
		// is saved.
		return Arrays.asList(PreferenceUtil.getString(context, PreferenceUtil.KEY_ENGAGEMENT, null).split(","));
	}

	/** The distributor list's search: words split on spaces, rows scoring 0 dropped, best first. */
	private static List<Long> search(List<Distributor> rows, String query) {
		List<DistanceItem<Distributor>> found = new ArrayList<>();
		for (Distributor row : rows) {
			// Each row gets its own calculator, built from the query split on single spaces.
			DistanceCalculator match = new DistanceCalculator(query.split(" "));
			match.addValues(row.getName(), row.getCode(), row.getAddress(), row.getPhone(), row.getContactPerson());
			// Only rows with a score above 0 are kept, each paired with its score.
			if (CommonUtil.isGreater(match.getScore(), 0d)) {
				found.add(new DistanceItem<>(row, match.getScore()));
			}
		}
		// DistanceItem sorts highest score first, as the expected orders show.
		Collections.sort(found);
		List<Long> ids = new ArrayList<>();
		for (Distributor row : DistanceCalculator.extractItems(found)) {
			ids.add(row.getId());
		}
		return ids;
	}

	private static Distributor row(long id, String name, String address) {
		Distributor distributor = new Distributor();
		distributor.setId(id);
		distributor.setName(name);
		distributor.setCode("D-00" + id);
		distributor.setAddress(address);
		return distributor;
	}

	/**
	 * Region, SiteType and Category are set by instanceof checks; any other type comes back
	 * unchanged.
	 */
	private static <T> T withId(T item, Long id) {
		if (item instanceof Region) ((Region) item).setId(id);
		if (item instanceof SiteType) ((SiteType) item).setId(id);
		if (item instanceof Category) ((Category) item).setId(id);
		return item;
	}

	private static void assertSites(VisitFilterViewModel viewModel, SiteFilter filter, Long... expected) {
		viewModel.applyFilter(filter);
		List<Long> ids = Arrays.asList(expected);
		try {
			// waitFor signals a timeout with AssertionError; the catch repeats the check with
			// assertEquals so the failure shows expected and actual ids.
			AppHarness.waitFor(() -> ids.equals(idsOf(viewModel.getResultMediator().getValue())));
		} catch (AssertionError e) {
			assertEquals(ids, idsOf(viewModel.getResultMediator().getValue()));
		}
	}

	private static List<Long> idsOf(List<Visit> sites) {
		List<Long> ids = new ArrayList<>();
		// A null result reads as an empty id list.
		if (sites != null) {
			for (Visit site : sites) {
				ids.add(site.getId());
			}
		}
		return ids;
	}

	private static <T> T await(LiveData<T> data) {
		// An observer makes the LiveData active; waitFor then polls until the value is non-null.
		data.observeForever(value -> {
		});
		AppHarness.waitFor(() -> data.getValue() != null);
		return data.getValue();
	}
}
