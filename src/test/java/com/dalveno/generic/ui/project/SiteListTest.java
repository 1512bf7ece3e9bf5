/*
 * Robolectric tests of the site list and its filter sheet in HomeActivity, against the stub server
 * and the app's database, preferences and WorkManager. openStored() sets a location, stores the
 * server's sites through SiteSyncTask, adds today's visit orders for sites 1 to 3, waits for the
 * write executor and opens the list from the bottom navigation or through HomeActivity's
 * middleware hop with arguments. Tests then wait on row names, chip state, the progress text,
 * dialogs and the stub server's recorded check-ins and engagements. names() reads only rows that
 * have a view holder and gives null for the rest, so the tall 360x1000 dp configuration matters to
 * the comparisons of row lists. Check-in and visit tests share the pending-visit preference and
 * the stored engagement id, and so does the list's refresh of its buttons.
 */
package com.dalveno.generic.ui.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.map.MapFragment;
import com.dalveno.generic.ui.visit.VisitAddActivity;
import com.dalveno.navanaWelding.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import app.AppHarness;
import checkin.CheckInViewModel;
import entity.OrderItem;
import entity.Visit;
import entity.VisitStatusOption;
import helper.ActionPermissions;
import helper.EngagementPreferences;
import helper.FeatureFlags;
import model.MenuItem2;
import model.SiteFilter;
import repository.ActivityRepository;
import repository.LocalDatabase;
import repository.VisitRepository;
import storage.OfflineStore;
import sync.SiteSyncTask;
import ui.filter.SharedFilterViewModel;
import ui.filter.SiteListFilterDialog;
import util.CommonUtil;
import util.DateUtil;
import util.GeoUtils;
import util.PreferenceUtil;
import y1.ItemSiteListBinding;

/**
 * The site list and its filter sheet as HomeActivity hosts them, against the stub server. Stored
 * sites: Gulshan Tower (1), Banani Residency (2), Mirpur Bridge Works (3) approved; Tejgaon
 * Warehouse (4), Uttara Factory Shed (5) waiting; today's schedule is 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SiteListTest {
	/** Beside site 1; site 2 is ~380 m away, site 3 ~5 km. */
	private static final double LAT_1 = 23.7810, LNG_1 = 90.4012, LAT_2 = 23.7840, LNG_2 = 90.4030;
	/** The visit summary flag; with it the allowed distance is enforced (red rows, refused visits). */
	private static final String STRICT = "VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT";
	/**
	 * A new harness for each test instance, stopped in stop().
	 */
	private final AppHarness harness = new AppHarness();
	/**
	 * Set by every open(); tests use it to pause and resume the activity.
	 */
	private ActivityController<HomeActivity> controller;

	@After
	public void stop() {
		harness.stop();
	}

	/** Opens the list from the bottom navigation, or with arguments through HomeActivity's hop. */
	private HomeActivity open(Bundle args) {
		// With no arguments the activity starts normally and the list is picked in the bottom
		// navigation; with arguments the hop opens the list with them.
		if (args == null) {
			controller = Robolectric.buildActivity(HomeActivity.class).setup();
			((BottomNavigationView) controller.get().findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.dest_site_list);
		} else {
			controller = Robolectric.buildActivity(HomeActivity.class, new Intent(harness.app, HomeActivity.class)
					.putExtra(HomeActivity.AS_MIDDLEWARE, true)
					.putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MenuItem2(0, 0, R.id.dest_site_list, args))).setup();
		}
		// Lets the navigation and the list's first query finish before the activity is returned.
		AppHarness.idle();
		return controller.get();
	}

	/** Stores the server's sites with today's last visit orders, sets the position and opens the list. */
	private HomeActivity openStored(double latitude, double longitude, Bundle args) throws Exception {
		// The location is set before the list opens, so the first distances are based on it.
		harness.setLocation(latitude, longitude);
		AppDatabase db = DalveNoApplication.getInstance().getDatabase();
		boolean[] done = {false};
		// The same sync as SiteDetailsTest.sync, with a one-element array so the callback can set
		// the flag.
		new SiteSyncTask(harness.app, result -> done[0] = true).execute(db);
		AppHarness.waitFor(() -> done[0]);
		// Today's visit orders for sites 1, 2 and 3, each with a null third argument.
		for (long market = 1; market <= 3; market++) {
			VisitRepository.getInstance(db).saveVisitOrder(market, DateUtil.getToday(), null);
		}
		// get() blocks until the empty task has run, which is after the writes queued before it if
		// the executor keeps submission order.
		AppDatabase.getWriteExecutor().submit(() -> { }).get();
		return open(args);
	}

	private HomeActivity openSchedule(double latitude, double longitude) throws Exception {
		HomeActivity a = openStored(latitude, longitude, null);
		// The default Scheduled chip shows today's schedule, sites 1 and 2, sorted by name.
		expectRows(a, "Banani Residency", "Gulshan Tower");
		return a;
	}

	private void flags(String... on) {
		Map<String, Boolean> flags = new HashMap<>();
		// Only the named keys go into the map, each set to true.
		for (String key : on) flags.put(key, true);
		FeatureFlags.saveFlags(harness.app, flags);
	}

	private static List<String> names(HomeActivity a) {
		RecyclerView list = a.findViewById(R.id.rv_sites);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// A position without a bound holder is recorded as null, so a comparison with a full
			// list of names fails until every row is bound.
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			names.add(holder == null ? null : ((SiteListAdapter.SiteViewHolder) holder).binding.nameText.getText().toString());
		}
		return names;
	}

	private static ItemSiteListBinding row(HomeActivity a, String name) {
		// Waits for the row to appear first, since the list fills asynchronously.
		AppHarness.waitFor(() -> names(a).contains(name));
		RecyclerView list = a.findViewById(R.id.rv_sites);
		// indexOf takes the first row with that name.
		return ((SiteListAdapter.SiteViewHolder) list.findViewHolderForAdapterPosition(names(a).indexOf(name))).binding;
	}

	/** Waits until the rows show these sites, in this order. */
	private static void expectRows(HomeActivity a, String... expected) {
		try {
			// waitFor throws AssertionError on timeout; catching it and asserting equality reports
			// the expected and the actual lists.
			AppHarness.waitFor(() -> names(a).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), names(a));
		}
	}

	private static Chip chip(HomeActivity a, int id) {
		return a.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String progress(HomeActivity a) {
		// The progress text lies outside the list, so it is read from the decor view; it reads
		// visited/total, for example "1/2".
		return text(a.getWindow().getDecorView(), R.id.tv_progress);
	}

	private static NavController nav(HomeActivity a) {
		return Navigation.findNavController(a, R.id.my_nav_host_fragment);
	}

	private List<String> pending() {
		String joined = PreferenceUtil.getString(harness.app, PreferenceUtil.KEY_ENGAGEMENT, null);
		return joined == null ? null : Arrays.asList(joined.split(","));
	}

	/** The stored sites, once the condition holds for them. */
	private static List<Visit> stored(Predicate<List<Visit>> condition) {
		// Each LiveData emission is put at index 0, so index 0 is always the newest.
		List<List<Visit>> last = new ArrayList<>();
		VisitRepository.getInstance(DalveNoApplication.getInstance().getDatabase())
				.getVisits(null, null, null, null, null, null).observeForever(v -> last.add(0, v));
		// Waits until the newest emission meets the condition and returns that list.
		AppHarness.waitFor(() -> !last.isEmpty() && condition.test(last.get(0)));
		return last.get(0);
	}

	private static void saveSite(long id, String name, String approvalStatus) throws Exception {
		// A project with only id, name and approval status, enough for it to be listed under that
		// status.
		ProjectDTO site = new ProjectDTO();
		site.setId(id);
		site.setName(name);
		site.setApprovalStatus(approvalStatus);
		VisitRepository.getInstance(DalveNoApplication.getInstance().getDatabase()).saveProject(site);
		AppDatabase.getWriteExecutor().submit(() -> { }).get();
	}

	private JsonObject checkIn(HomeActivity a, String name) {
		// The row's edit button starts a check-in; the wait needs both the server's record and the
		// pending visit.
		row(a, name).editButton.performClick();
		AppHarness.waitFor(() -> harness.server.checkIns().size() == 1 && pending() != null);
		return harness.server.checkIns().get(0);
	}

	private static void confirmVisit(HomeActivity a, String name, int message) {
		// The visit button appears only on a row with an open visit.
		AppHarness.waitFor(() -> row(a, name).visitButton.getVisibility() == View.VISIBLE);
		row(a, name).visitButton.performClick();
		AppHarness.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checks that the dialog asks the expected question before confirming it.
		assertEquals(a.getString(message), text(dialog.getWindow().getDecorView(), android.R.id.message));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	private static SiteListFilterDialog openSheet(HomeActivity a) {
		// The filter menu item shows the sheet as a child of the list fragment, tagged "filter".
		shadowOf(a).clickMenuItem(R.id.action_filter);
		AppHarness.idle();
		Fragment list = a.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)
				.getChildFragmentManager().getPrimaryNavigationFragment();
		SiteListFilterDialog sheet = (SiteListFilterDialog) list.getChildFragmentManager().findFragmentByTag("filter");
		// The spinners fill asynchronously; 3 categories and 4 site types, leading "All" included,
		// mark the sheet as loaded.
		AppHarness.waitFor(() -> sheet.getView() != null && spinner(sheet, R.id.layout_category).getCount() == 3
				&& spinner(sheet, R.id.layout_site_type).getCount() == 4);
		return sheet;
	}

	private static Spinner spinner(SiteListFilterDialog sheet, int layout) {
		// Each filter layout holds a view with the id spinner, so the lookup is scoped to that
		// layout.
		return sheet.requireView().findViewById(layout).findViewById(R.id.spinner);
	}

	private static void select(SiteListFilterDialog sheet, int layout, int position) {
		spinner(sheet, layout).setSelection(position);
		// idle() lets the spinner's selection listener run before the next step.
		AppHarness.idle();
	}

	private static void click(SiteListFilterDialog sheet, int button) {
		sheet.requireView().findViewById(button).performClick();
		AppHarness.idle();
	}

	@Test
	public void refreshReplacesStoredSitesAndShowsRows() throws Exception {
		// STRICT makes the list color distances against the allowed 200 m.
		flags(STRICT);
		harness.setLocation(LAT_1, LNG_1);
		// A stored site that the server does not have, named to sort first.
		saveSite(99, "Aaa Old Site", "APPROVED");
		HomeActivity a = open(null);
		// The All chip is needed because site 99 is not in today's schedule.
		chip(a, R.id.chip_all).performClick();
		expectRows(a, "Aaa Old Site");
		shadowOf(a).clickMenuItem(R.id.iv_refresh);
		// The refresh shows a progress dialog, which is dismissed when it ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppHarness.waitFor(() -> !progress.isShowing());
		// Site 99 is gone, so the refresh replaced the stored sites; only the three approved ones
		// match the list's default APPROVED status.
		expectRows(a, "Banani Residency", "Gulshan Tower", "Mirpur Bridge Works");
		ItemSiteListBinding banani = row(a, "Banani Residency"), gulshan = row(a, "Gulshan Tower"), mirpur = row(a, "Mirpur Bridge Works");
		assertEquals("21 May 2024", banani.dateText.getText().toString());
		assertEquals(a.getColor(R.color.colorRed), banani.distanceText.getCurrentTextColor()); // allowed: 200 m
		// Nearby Gulshan is shown in whole metres, while Mirpur, about 5 km away, is shown in
		// kilometres with one decimal, such as "5.0 km".
		assertTrue(gulshan.distanceText.getText().toString().matches("\\d+ m"));
		assertEquals(a.getColor(R.color.colorGreen), gulshan.distanceText.getCurrentTextColor());
		assertTrue(mirpur.distanceText.getText().toString().matches("\\d\\.\\d km"));
		// A tinted image is the placeholder; Mirpur's untinted one came from the server.
		assertNotNull(gulshan.siteImage.getImageTintList()); // placeholder
		assertNull(mirpur.siteImage.getImageTintList()); // the server's image
		// A row recycled onto a site without an image drops the image still loading for it.
		RecyclerView list = a.findViewById(R.id.rv_sites);
		// Binds Gulshan's holder to Mirpur's position and back to its own; Picasso.invalidate
		// drops Mirpur's image from the memory cache, so that bind starts a load that is still
		// running when the holder is rebound.
		SiteListAdapter adapter = (SiteListAdapter) list.getAdapter();
		SiteListAdapter.SiteViewHolder holder = (SiteListAdapter.SiteViewHolder) list.getChildViewHolder(gulshan.getRoot());
		int own = holder.getAdapterPosition();
		Picasso.get().invalidate(CommonUtil.getImageUrl("images/project-3.png"));
		adapter.onBindViewHolder(holder, list.getChildAdapterPosition(mirpur.getRoot()));
		adapter.onBindViewHolder(holder, own);
		// After settling, Gulshan's image must not be a bitmap, so Mirpur's late image did not
		// land on the rebound row.
		AppHarness.settle(1000);
		assertFalse(gulshan.siteImage.getDrawable() instanceof BitmapDrawable);
		// A stroked card marks a site visited today; Banani's card has none.
		assertTrue(gulshan.card.getStrokeWidth() > 0); // visited today
		assertEquals(0, banani.card.getStrokeWidth());
		String today = DateUtil.getToday();
		// After the refresh the stored list holds five sites, each with today's visit order date.
		stored(sites -> sites.size() == 5 && sites.stream().allMatch(s -> today.equals(s.getVisitOrderDate())));
	}

	@Test
	public void chipsFilterAndSortInGeneralMode() throws Exception {
		HomeActivity a = openSchedule(LAT_1, LNG_1);
		// General mode hides the Visited chip and shows the general-mode controls.
		assertEquals(View.GONE, chip(a, R.id.chip_visited).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_general_mode).getVisibility());
		assertTrue(chip(a, R.id.chip_scheduled).isChecked());
		// One of the two scheduled sites counts as visited today.
		assertEquals("1/2", progress(a));
		chip(a, R.id.chip_near_me).performClick();
		// Near me sorts by distance: Gulshan beside the fix, Banani about 380 m and Mirpur about 5
		// km away.
		expectRows(a, "Gulshan Tower", "Banani Residency", "Mirpur Bridge Works");
		chip(a, R.id.chip_all).performClick();
		expectRows(a, "Banani Residency", "Gulshan Tower", "Mirpur Bridge Works");
		// Under All, one of the three approved sites is visited.
		assertEquals("1/3", progress(a));
		// An empty schedule saved under that key hides the Scheduled chip.
		LocalDatabase.getInstance(DalveNoApplication.getInstance().getDatabase()).save("WORK_SCHEDULE_OF_TODAY_DATE_AND_TIME", "[]");
		AppHarness.waitFor(() -> chip(a, R.id.chip_scheduled).getVisibility() == View.GONE);
	}

	@Test
	public void projectIdsShowVisitedChipsWithCounts() throws Exception {
		Bundle args = new Bundle();
		// PROJECT_IDS limits the list to sites 1 and 3 and switches to project mode: no Scheduled
		// chip, no general controls, and Near me checked.
		args.putLongArray("PROJECT_IDS", new long[]{1, 3});
		HomeActivity a = openStored(LAT_1, LNG_1, args);
		assertEquals(View.GONE, chip(a, R.id.chip_scheduled).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_general_mode).getVisibility());
		assertTrue(chip(a, R.id.chip_near_me).isChecked());
		expectRows(a, "Gulshan Tower", "Mirpur Bridge Works");
		// The Visited and Not visited chips carry counts, one each here.
		assertEquals(a.getString(R.string.site_filter_visited_count, 1), chip(a, R.id.chip_visited).getText().toString());
		assertEquals(a.getString(R.string.site_filter_not_visited_count, 1), chip(a, R.id.chip_non_visited).getText().toString());
		chip(a, R.id.chip_visited).performClick();
		expectRows(a, "Gulshan Tower");
		// Progress follows the chip: 1/1 under Visited, 0/1 under Not visited.
		assertEquals("1/1", progress(a));
		chip(a, R.id.chip_non_visited).performClick();
		expectRows(a, "Mirpur Bridge Works");
		assertEquals("0/1", progress(a));
	}

	@Test
	public void searchShowsBestMatchesFirst() throws Exception {
		HomeActivity a = openStored(LAT_1, LNG_1, null);
		chip(a, R.id.chip_all).performClick();
		Toolbar toolbar = a.findViewById(R.id.toolbar);
		((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Road Gulshan", true);
		expectRows(a, "Gulshan Tower", "Banani Residency");
		RecyclerView list = a.findViewById(R.id.rv_sites);
		((SiteListAdapter) list.getAdapter()).getFilter().filter("");
		expectRows(a, "Banani Residency", "Gulshan Tower", "Mirpur Bridge Works");
	}

	@Test
	public void filterSheetEditsACopyThatApplyHandsToTheListQuery() throws Exception {
		HomeActivity a = openStored(LAT_1, LNG_1, null);
		chip(a, R.id.chip_all).performClick();
		// The applied filter lives in the activity-scoped SharedFilterViewModel.
		SiteFilter applied = new ViewModelProvider(a).get(SharedFilterViewModel.class).getFilter();
		SiteListFilterDialog sheet = openSheet(a);
		assertEquals(3, spinner(sheet, R.id.layout_status).getCount());
		assertEquals("All", spinner(sheet, R.id.layout_site_type).getItemAtPosition(0));
		select(sheet, R.id.layout_status, 1);
		// Cancel after changing the status leaves the same applied object with APPROVED, so the
		// sheet edited a copy.
		click(sheet, R.id.btn_cancel);
		assertSame(applied, new ViewModelProvider(a).get(SharedFilterViewModel.class).getFilter());
		assertEquals("APPROVED", applied.getApprovalStatus());
		expectRows(a, "Banani Residency", "Gulshan Tower", "Mirpur Bridge Works");

		sheet = openSheet(a);
		// Reopened after the cancel, the sheet shows the applied status at position 0.
		assertEquals(0, spinner(sheet, R.id.layout_status).getSelectedItemPosition());
		select(sheet, R.id.layout_status, 1); // WAITING_FOR_APPROVAL
		select(sheet, R.id.layout_category, 1); // Building
		click(sheet, R.id.btn_apply);
		// Waiting for approval plus Building leaves only Tejgaon Warehouse.
		expectRows(a, "Tejgaon Warehouse");

		// Reopened with the applied filter preselected; a project picked on the map narrows the list.
		sheet = openSheet(a);
		assertEquals(1, spinner(sheet, R.id.layout_status).getSelectedItemPosition());
		assertEquals(1, spinner(sheet, R.id.layout_category).getSelectedItemPosition());
		// Category goes back to its first entry so that only the map's project narrows the list.
		select(sheet, R.id.layout_category, 0);
		VisitStatusOption project = new VisitStatusOption();
		project.setId(5L);
		project.setName("Uttara Factory Shed");
		project.setLatitude(23.8759);
		project.setLongitude(90.3795);
		MapFragment map = (MapFragment) sheet.getChildFragmentManager().findFragmentById(R.id.market_fragment_container);
		// Picking a project on the sheet's map shows it with six-decimal coordinates.
		map.selectProject(project);
		assertEquals("Project: Uttara Factory Shed\nPosition: 23.875900, 90.379500", text(map.requireView(), R.id.map_position_text));
		click(sheet, R.id.btn_apply);
		// Applying with the map's project lists only that project.
		expectRows(a, "Uttara Factory Shed");
	}

	@Test
	public void approvalStatusPicksTheSitesQueried() throws Exception {
		// A rejected site, absent from the server's data.
		saveSite(6, "Rejected Depot", "REJECTED");
		Bundle args = new Bundle();
		args.putInt("TYPE", 2); // the waiting-for-approval page
		HomeActivity a = openStored(LAT_1, LNG_1, args);
		chip(a, R.id.chip_all).performClick();
		// TYPE 2 lists the waiting sites, Tejgaon and Uttara.
		expectRows(a, "Tejgaon Warehouse", "Uttara Factory Shed");
		SiteListFilterDialog sheet = openSheet(a);
		// Status positions are 0 APPROVED, 1 WAITING_FOR_APPROVAL and 2 REJECTED.
		select(sheet, R.id.layout_status, 2); // REJECTED
		click(sheet, R.id.btn_apply);
		expectRows(a, "Rejected Depot");
		sheet = openSheet(a);
		select(sheet, R.id.layout_status, 0); // APPROVED
		click(sheet, R.id.btn_apply);
		expectRows(a, "Banani Residency", "Gulshan Tower", "Mirpur Bridge Works");
	}

	@Test
	public void checkInFromRowStoresEngagementAndLocalVisit() throws Exception {
		HomeActivity a = openSchedule(LAT_1, LNG_1);
		JsonObject stored = checkIn(a, "Gulshan Tower");
		assertEquals(1, stored.get("projectId").getAsLong());
		// The stored engagement id is the id of the server's check-in record.
		assertEquals(stored.get("id").getAsLong(), (long) EngagementPreferences.getEngagementId(harness.app));
		// The pending visit starts with the kind and site 1.
		assertEquals(Arrays.asList("VISIT_FOR_PROJECT", "1"), pending().subList(0, 2));
		// An engaged row swaps its check-in button for the visit button.
		AppHarness.waitFor(() -> row(a, "Gulshan Tower").visitButton.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(a, "Banani Residency").editButton.getVisibility()); // a visit is open elsewhere
	}

	@Test
	public void checkInWithImageGoesThroughTheCheckInScreen() throws Exception {
		// With this flag a row's check-in goes through the check-in screen, and nothing reaches
		// the server first.
		flags("CHECK_IN_IMAGE_REQUIRED");
		HomeActivity a = openSchedule(LAT_1, LNG_1);
		row(a, "Gulshan Tower").editButton.performClick();
		AppHarness.idle();
		assertEquals(R.id.dest_engagement_check_in, nav(a).getCurrentDestination().getId());
		assertTrue(harness.server.checkIns().isEmpty());
		// The check-in screen hands its request back and returns.
		CheckInViewModel handBack = new ViewModelProvider(a).get(CheckInViewModel.class);
		// The request is taken from the check-in destination's arguments and set on the
		// activity-scoped view model, the way that screen hands it back.
		handBack.setCheckInRequest((EngagementCheckInRequestDto) nav(a).getCurrentBackStackEntry().getArguments()
				.getSerializable("ENGAGEMENT_CHECK_IN_REQUEST"));
		a.onBackPressed();
		AppHarness.waitFor(() -> harness.server.checkIns().size() == 1 && pending() != null);
		assertEquals(1, harness.server.checkIns().get(0).get("projectId").getAsLong());
		assertEquals("1", pending().get(1));
		// Once the request has been used, the view model's request is cleared, so it is not sent
		// again.
		assertNull(handBack.getCheckInRequest().getValue());
	}

	@Test
	public void checkInWaitsForAFixAndTheRadiusComesFromActivities() throws Exception {
		flags(STRICT);
		// 0, 0 counts as no fix, so the location-missing notice shows.
		HomeActivity a = openSchedule(0, 0); // no fix
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_location_missing).getVisibility());
		// Clicked without a fix; the check happens when the next fix arrives.
		row(a, "Banani Residency").editButton.performClick();
		AppHarness.idle();
		// The next fix is ~380 m away; the activities' smallest allowed distance is 200 m.
		harness.setLocation(LAT_1, LNG_1);
		assertEquals(a.getString(R.string.max_allowed_distance_validation, 200), ShadowToast.getTextOfLatestToast());
		assertTrue(harness.server.checkIns().isEmpty());
		// After the refusal the row's check-in button is disabled.
		assertFalse(row(a, "Banani Residency").editButton.isEnabled());
		// Allowed distances of 400 and 401 m; the smallest, 400 m, exceeds Banani's ~380 m, so the
		// site becomes reachable.
		OrderItem[] activities = {new OrderItem(), new OrderItem()};
		for (int i = 0; i < 2; i++) {
			activities[i].setId(i + 1L);
			activities[i].setAllowedDistance(400d + i);
		}
		ActivityRepository.getInstance(DalveNoApplication.getInstance().getDatabase()).saveAll(Arrays.asList(activities));
		// The button enables once the list has read the new activities.
		AppHarness.waitFor(() -> row(a, "Banani Residency").editButton.isEnabled());
		assertEquals(2, checkIn(a, "Banani Residency").get("projectId").getAsLong());
	}

	@Test
	public void visitFromEngagedRowChecksOutAndMarksTodaysSchedule() throws Exception {
		HomeActivity a = openSchedule(LAT_2, LNG_2);
		checkIn(a, "Banani Residency");
		// An engaged row's visit asks for submit confirmation and checks out on the server.
		confirmVisit(a, "Banani Residency", R.string.engagement_add_submit_confirm);
		// The server's check-in record is no longer open, and the pending visit is gone.
		AppHarness.waitFor(() -> !harness.server.checkIns().get(0).get("open").getAsBoolean() && pending() == null);
		assertNull(EngagementPreferences.getEngagementId(harness.app));
		assertEquals(a.getString(R.string.submit_successful), ShadowToast.getTextOfLatestToast());
		// Banani is now visited too, so both scheduled sites count: 2/2.
		AppHarness.waitFor(() -> progress(a).equals("2/2")); // Banani visited today
	}

	@Test
	public void visitWithoutEngagementPermissionIsSubmittedOrStoredForTheWorker() throws Exception {
		// Only CREATE_PROJECT is granted, so the visit is submitted as a whole engagement.
		ActionPermissions.savePermissions(harness.app, Arrays.asList("CREATE_PROJECT"));
		// Arguments are site id, check-in time, longitude, latitude, guid and a null check-out.
		GeoUtils.saveVisitLocally(harness.app, 2L, System.currentTimeMillis() - 60000, LNG_2, LAT_2, "g-1", null);
		HomeActivity a = openSchedule(LAT_2, LNG_2);
		confirmVisit(a, "Banani Residency", R.string.engagement_add_submit_confirm);
		AppHarness.waitFor(() -> harness.server.engagements().size() == 1 && pending() == null);
		// The engagement is sent for project 2 with the stored guid as xid.
		assertEquals(2, harness.server.engagements().get(0).getAsJsonObject("project").get("id").getAsLong());
		assertEquals("g-1", harness.server.engagements().get(0).get("xid").getAsString());
		AppHarness.waitFor(() -> progress(a).equals("2/2"));
		// Save mode: stored on the device for VisitWorker.
		flags("SAVE_ENGAGEMENT");
		GeoUtils.saveVisitLocally(harness.app, 2L, System.currentTimeMillis() - 60000, LNG_2, LAT_2, "g-2", null);
		confirmVisit(open(null), "Banani Residency", R.string.engagement_add_submit_confirm);
		assertNull(pending());
		// The stored JSON holds the guid, the server got no second engagement, and one work entry
		// is queued.
		assertTrue(new OfflineStore(harness.app).getAll().get(0).getJson().contains("\"g-2\""));
		assertEquals(1, harness.server.engagements().size());
		assertEquals(1, WorkManager.getInstance(harness.app).getWorkInfosForUniqueWork("visit_add_worker").get().size());
	}

	@Test
	public void visitOutOfRangeOffersDiscardAndTheVisitSummaryHandsBack() throws Exception {
		flags(STRICT);
		// A visit at Banani checked in now, while the fix is about 380 m away, past the enforced
		// 200 m, so the visit offers a discard.
		GeoUtils.saveVisitLocally(harness.app, 2L, System.currentTimeMillis(), LNG_2, LAT_2, "g-1", null);
		HomeActivity a = openSchedule(LAT_1, LNG_1);
		confirmVisit(a, "Banani Residency", R.string.visit_discard_confirm);
		assertNull(pending());
		// With the visit discarded, Gulshan can be checked in again.
		AppHarness.waitFor(() -> row(a, "Gulshan Tower").editButton.isEnabled());
		checkIn(a, "Gulshan Tower");
		AppHarness.waitFor(() -> row(a, "Gulshan Tower").visitButton.getVisibility() == View.VISIBLE);
		row(a, "Gulshan Tower").visitButton.performClick();
		// With STRICT, the visit button opens VisitAddActivity for site 1 instead of checking out.
		Intent summary = shadowOf(a).getNextStartedActivity();
		assertEquals(VisitAddActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals(1L, (long) ((Visit) summary.getSerializableExtra("site")).getId());
		// The visit summary submits (the pending visit goes) and the user comes back.
		GeoUtils.clearPendingVisits(harness.app);
		controller.pause().resume();
		String today = DateUtil.getToday();
		// Site 1 is stored with today's visit date.
		stored(sites -> sites.stream().anyMatch(s -> s.getId() == 1L && today.equals(s.getVisitDate())));
	}

	@Test
	public void addSiteAndRemainingVisitSnackbar() {
		// A pending visit at site 2 shows a snackbar whose action opens site 2's details.
		GeoUtils.saveVisitLocally(harness.app, 2L, System.currentTimeMillis(), LNG_1, LAT_1, "g-1", null);
		HomeActivity a = open(null);
		a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		AppHarness.idle();
		assertEquals(R.id.dest_site_details, nav(a).getCurrentDestination().getId());
		assertEquals(2L, nav(a).getCurrentBackStackEntry().getArguments().getLong("site_id"));
		a.onBackPressed();
		AppHarness.idle();
		Toolbar toolbar = a.findViewById(R.id.toolbar);
		// The default permissions show the add action, which opens site manage.
		assertTrue(toolbar.getMenu().findItem(R.id.action_add).isVisible());
		shadowOf(a).clickMenuItem(R.id.action_add);
		AppHarness.idle();
		assertEquals(R.id.dest_site_manage, nav(a).getCurrentDestination().getId());
		// Permissions are replaced with only CREATE_PROJECT_ENGAGEMENT, and invalidateOptionsMenu
		// rebuilds the menu so the add action is hidden.
		ActionPermissions.savePermissions(harness.app, Arrays.asList("CREATE_PROJECT_ENGAGEMENT"));
		a.onBackPressed();
		a.invalidateOptionsMenu();
		AppHarness.idle();
		assertFalse(toolbar.getMenu().findItem(R.id.action_add).isVisible()); // only with CREATE_PROJECT
	}
}
