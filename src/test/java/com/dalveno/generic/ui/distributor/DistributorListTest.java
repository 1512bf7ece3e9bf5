/*
 * Drives the distributor list screen end to end under Robolectric, with each test starting
 * HomeActivity through open() against the stub server held by AppHarness. open() can route the
 * activity onto a list of chosen ids, then taps refresh and waits until the RecyclerView has the
 * expected rows laid out. Tests find rows by their name text, click row buttons through tap(), and
 * check navigation, started intents, toasts, dialogs and what the stub server recorded. flags(),
 * revoke() and pending() write feature flags, action permissions and a pending visit into
 * preferences, which the screen reads when it binds or resumes. The harness h, controller c and
 * activity a are shared by every helper and rebuilt for each test.
 */
package com.dalveno.generic.ui.distributor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.AppHarness;
import checkin.CheckInViewModel;
import helper.ActionPermissions;
import helper.EngagementPreferences;
import helper.FeatureFlags;
import model.MenuItem2;
import storage.OfflineStore;
import util.CommonUtil;
import util.EngagementUtil;
import util.PreferenceUtil;

/**
 * The distributor list's jobs, each run from HomeActivity against the stub server, and the
 * rules' refusals. The device stands 63 m from distributor 1 (visited today), 391 m from 2 and 1.5 km
 * from 4; the allowed distance is 200 m.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DistributorListTest {

	/**
	 * Device position set in setUp; pending() reuses it so a saved visit begins where the device
	 * stands.
	 */
	static final double LAT = 23.7800, LNG = 90.4000;
	/**
	 * Names of distributors 1 and 2 as their rows show them; row() matches them against name_text.
	 */
	static final String D1 = "Rahman Traders", D2 = "Karim Enterprise";

	AppHarness h;
	/**
	 * Kept so tests can pause and resume the activity, making the list read stored state again.
	 */
	ActivityController<HomeActivity> c;
	HomeActivity a;

	@Before
	public void setUp() {
		h = new AppHarness();
		// Set before any activity exists, so the first distances the list computes use this
		// position.
		h.setLocation(LAT, LNG);
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, pass or fail, so each test's harness is stopped before
		// the next one builds its own.
		h.stop();
	}

	@Test
	public void refreshStoresAndShowsDistributors() {
		open(null, 5);
		// Last-visit orders come from a separate request after the list, so the last-order fields
		// are read only once it has been made.
		AppHarness.waitFor(() -> h.server.requests().contains("POST /api/distributors/last-visit-orders"));
		View d1 = row(D1), d2 = row(D2), d4 = row("Banani Welding Store");
		assertEquals("D-001", text(d1, R.id.code_text));
		assertEquals("Road 11, Gulshan 1, Dhaka", text(d1, R.id.address_text));
		assertEquals("63 m", text(d1, R.id.distance_text));
		assertEquals(a.getColor(R.color.colorGreen), ((TextView) d1.findViewById(R.id.distance_text)).getCurrentTextColor());
		// Distributor 4 lies 1.5 km away and shows as "1 km", so distances of a kilometre or more
		// are shown in whole kilometres, cut down rather than rounded. It is past the 200 m limit,
		// so it is red, while the 63 m row is green.
		assertEquals("1 km", text(d4, R.id.distance_text));
		assertEquals(a.getColor(R.color.colorRed), ((TextView) d4.findViewById(R.id.distance_text)).getCurrentTextColor());
		assertEquals("02 May 2024", text(d1, R.id.last_order_date_text));
		assertEquals("Tk 12,500", text(d1, R.id.last_order_amount_text));
		// Distributor 2 has no last order, so its date field shows the empty-order text.
		assertEquals(a.getString(R.string.customer_last_order_empty), text(d2, R.id.last_order_date_text));
		assertTrue(visited(d1));
		assertFalse(visited(d2));
		// The refresh is also stored locally: the repository finds distributor 5 without the
		// screen.
		assertNotNull(new repository.DistributorRepository(h.app).findById(5L));
		// A row recycled onto a distributor without a photo drops the photo still loading for it.
		RecyclerView.Adapter adapter = rv().getAdapter();
		RecyclerView.ViewHolder holder = rv().getChildViewHolder(d1);
		int own = holder.getAdapterPosition(), photo = rv().getChildAdapterPosition(row("New Market Hardware"));
		// Clearing this image from Picasso's cache makes the next bind start a real load, which is
		// still running when the holder is bound again.
		Picasso.get().invalidate(CommonUtil.getImageUrl("images/project-3.png"));
		adapter.onBindViewHolder(holder, photo);
		// Binding d1's holder first to the photo row and then back to its own distributor, which
		// has no photo, recreates a recycled row.
		adapter.onBindViewHolder(holder, own);
		AppHarness.settle(1000);
		// After the wait, a finished stale load would have put a BitmapDrawable into the view.
		assertFalse(((ImageView) d1.findViewById(R.id.distributor_image)).getDrawable() instanceof BitmapDrawable);
		a.findViewById(R.id.btn_refresh).performClick();
		// open() made the first GET; a count of exactly two shows that the refresh button fetched
		// the list again.
		AppHarness.waitFor(() -> h.server.requests().stream().filter("GET /api/distributors"::equals).count() == 2);
	}

	@Test
	public void searchShowsMatchesBestFirst() throws Exception {
		open(null, 5);
		Toolbar toolbar = a.findViewById(R.id.toolbar);
		// The SearchView lives as the action view of the toolbar's search item.
		SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
		// A reload of the stored list (the last visits land after the list) shows all rows again,
		// as it would for a user, who then submits once more.
		AppHarness.waitFor(() -> {
			// The query is submitted on every poll, so a reload that restores all rows is simply
			// followed by another submit. The expected order puts the full-name match ahead of the
			// other matching row.
			search.setQuery("Mirpur Steel", true);
			AppHarness.idle();
			return names().equals(Arrays.asList("Mirpur Steel House", "New Market Hardware"));
		});
		// The widget never submits empty text; the fragment's listener gets it as a submit would.
		Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
		// The listener is a private field of the androidx SearchView, so it is reached by
		// reflection.
		listener.setAccessible(true);
		((SearchView.OnQueryTextListener) listener.get(search)).onQueryTextSubmit("");
		// An empty query brings back all five rows.
		waitRows(5);
	}

	@Test
	public void chosenDistributorsFilterByChips() {
		// Three ids are chosen, yet open waits for a single row: the first view is already
		// narrowed to distributor 1 before any chip is tapped.
		open("1,2,3", 1);
		assertEquals(Arrays.asList(D1), names());
		// The chip counts can be filled in after the rows, so the visited count is waited for, not
		// read at once.
		AppHarness.waitFor(() -> "Visited (1)".equals(text(a.getWindow().getDecorView(), R.id.chip_visit_filter_visited)));
		assertEquals("Not visited (2)", text(a.getWindow().getDecorView(), R.id.chip_visit_filter_not_visited));
		chip(R.id.chip_visit_filter_all);
		// With All, the three chosen distributors show in this order, distributor 1 last.
		waitNames(D2, "Mirpur Steel House", D1);
		chip(R.id.chip_visit_filter_visited);
		waitNames(D1);
		chip(R.id.chip_visit_filter_not_visited);
		waitNames(D2, "Mirpur Steel House");
		chip(R.id.chip_visit_filter_near_me);
		// Near me keeps only rows within 200 m; from the start position only distributor 1, at 63
		// m, qualifies.
		waitNames(D1);
		h.setLocation(23.7830, 90.4020);
		// Moving the device re-filters with no further tap: from here only distributor 2 is in
		// range.
		waitNames(D2);
	}

	@Test
	public void checkInThroughCheckInScreenAndRetryAfterFailure() {
		// With an image required, check-in goes through the check-in screen, not straight to the
		// server.
		flags("CHECK_IN_IMAGE_REQUIRED");
		// This position puts distributor 2 within the allowed distance.
		h.setLocation(23.7830, 90.4020);
		open(null, 5);
		// Left without a request, the check-in screen holds up no later tap.
		tap(D2, R.id.check_in_button);
		nav().popBackStack();
		AppHarness.idle();
		// Only the next check-in POST fails, with 500, so the retry below reaches the server.
		h.server.failNext("/api/engagements/check-in", 500, "down");
		checkInThroughScreen(D2);
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The failed request surfaces as a dialog carrying the check-in failure text.
		assertEquals(a.getString(R.string.engagement_check_in_failed), message(ShadowDialog.getLatestDialog()));
		checkInThroughScreen(D2);
		// Waits until the engagement id the stub server returns for the successful retry is
		// stored.
		AppHarness.waitFor(() -> Long.valueOf(1001).equals(EngagementPreferences.getEngagementId(h.app)));
		AppHarness.idle();
		assertEquals(2, h.server.checkIns().get(0).get("distributorId").getAsLong());
		View d2 = row(D2);
		assertEquals(View.VISIBLE, d2.findViewById(R.id.engagement_button).getVisibility());
		// An open engagement swaps the row's check-in button for the engagement button and marks
		// the row visited.
		assertEquals(View.GONE, d2.findViewById(R.id.check_in_button).getVisibility());
		assertTrue(visited(d2));
	}

	@Test
	public void checkInRefusedOutOfRangeOrWithVisitPendingElsewhere() {
		flags("CHECK_IN_IMAGE_REQUIRED");
		open(null, 5);
		tap(D2, R.id.check_in_button);
		// At the start position distributor 2 is 391 m away, over the 200 m limit, so check-in is
		// refused with the limit in the toast.
		assertEquals(a.getString(R.string.max_allowed_distance_validation, 200), ShadowToast.getTextOfLatestToast());
		pending("VISIT_FOR_DISTRIBUTOR", 2L, null);
		ShadowToast.reset();
		tap(D1, R.id.check_in_button);
		// A visit pending for distributor 2 blocks check-in at distributor 1 silently: no toast,
		// no navigation, no server call. The toast reset makes the null check meaningful.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.dest_distributor_list, nav().getCurrentDestination().getId());
		assertTrue(h.server.checkIns().isEmpty());
	}

	@Test
	public void permissionsAndFlagsOff() {
		flags("CHECK_IN_IMAGE_REQUIRED");
		// Without VIEW_PRIMARY_ORDER the history button hides; without
		// CREATE_DISTRIBUTOR_ENGAGEMENT check-in leaves the list unchanged.
		revoke("CREATE_DISTRIBUTOR_ENGAGEMENT", "VIEW_PRIMARY_ORDER");
		open(null, 5);
		View d1 = row(D1);
		assertEquals(View.GONE, d1.findViewById(R.id.order_history_button).getVisibility());
		tap(D1, R.id.check_in_button);
		assertEquals(R.id.dest_distributor_list, nav().getCurrentDestination().getId());
		// Check-in before order is off: the order opens at once, even out of range.
		tap(D2, R.id.add_order_button);
		assertAddOrder(shadowOf(a).getNextStartedActivity(), 2);
		assertTrue(h.server.checkIns().isEmpty());
	}

	@Test
	public void addOrderChecksInFirstThenOpensOrder() {
		open(null, 5);
		// With no flags set, distributor 1's row offers no check-in button; adding an order does
		// the check-in itself.
		assertEquals(View.GONE, row(D1).findViewById(R.id.check_in_button).getVisibility());
		tap(D1, R.id.add_order_button);
		AppHarness.waitFor(() -> EngagementPreferences.getEngagementId(h.app) != null);
		AppHarness.idle();
		assertEquals(1, h.server.checkIns().get(0).get("distributorId").getAsLong());
		assertAddOrder(shadowOf(a).getNextStartedActivity(), 1);
		tap(D1, R.id.add_order_button);
		assertAddOrder(shadowOf(a).getNextStartedActivity(), 1);
		// The second add-order tap reuses the open engagement, so the server still holds a single
		// check-in.
		assertEquals(1, h.server.checkIns().size());
		tap(D1, R.id.order_history_button);
		Intent history = shadowOf(a).getNextStartedActivity();
		assertEquals("com.dalveno.generic.ui.order.OrderListActivity", history.getComponent().getClassName());
		assertEquals(1L, (long) ((DistributorDTO) history.getSerializableExtra("DISTRIBUTOR_DETAILS_KEY")).getId());
	}

	@Test
	public void visitOpensVisitSummaryAndRedrawsOnItsResult() {
		// With the visit-summary flag, the engagement button opens the visit summary activity
		// instead of asking to submit.
		flags("CHECK_IN_IMAGE_REQUIRED", "VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT");
		open(null, 5);
		checkInThroughScreen(D1);
		AppHarness.waitFor(() -> EngagementPreferences.getEngagementId(h.app) != null);
		waitRows(5);
		// Position 2 of the stored visit is captured after check-in and must survive the visit
		// opening unchanged.
		String checkIn = pendingFields().get(2);
		tap(D1, R.id.engagement_button);
		Intent visit = shadowOf(a).getNextStartedActivity();
		assertEquals("com.dalveno.generic.ui.visit.VisitAddActivity", visit.getComponent().getClassName());
		assertEquals(1L, (long) ((DistributorDTO) visit.getSerializableExtra("DISTRIBUTOR_DETAILS_KEY")).getId());
		List<String> fields = pendingFields();
		assertEquals(Arrays.asList("VISIT_FOR_DISTRIBUTOR", "1", checkIn), fields.subList(0, 3));
		// Position 6 is filled in when the visit opens; the no-location test shows it staying the
		// text null.
		assertNotEquals("null", fields.get(6));
		// The visit summary submits the visit, clears it and returns RESULT_OK.
		PreferenceUtil.remove(h.app, "PREF_ENGAGEMENT");
		shadowOf(a).receiveResult(visit, Activity.RESULT_OK, null);
		AppHarness.idle();
		// With the stored visit gone, the result makes the row offer check-in again.
		assertEquals(View.VISIBLE, row(D1).findViewById(R.id.check_in_button).getVisibility());
	}

	@Test
	public void visitConfirmChecksOutOpenEngagement() {
		flags("CHECK_IN_IMAGE_REQUIRED");
		open(null, 5);
		checkInThroughScreen(D1);
		AppHarness.waitFor(() -> EngagementPreferences.getEngagementId(h.app) != null);
		waitRows(5);
		confirmVisit();
		// The stub server marks the first check-in closed, showing the confirm checked out the
		// open engagement.
		AppHarness.waitFor(() -> !h.server.checkIns().get(0).get("open").getAsBoolean());
		AppHarness.waitFor(() -> PreferenceUtil.getString(h.app, "PREF_ENGAGEMENT", null) == null);
		assertNull(EngagementPreferences.getEngagementId(h.app));
		assertEquals(a.getString(R.string.submit_successful), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void visitConfirmSubmitsEngagementOnline() {
		flags("CHECK_IN_IMAGE_REQUIRED");
		// Without engagement creation there is no server check-in, so confirming posts the stored
		// visit as a whole engagement.
		revoke("CREATE_DISTRIBUTOR_ENGAGEMENT");
		pending("VISIT_FOR_DISTRIBUTOR", 1L, "xid-1");
		open(null, 5);
		confirmVisit();
		AppHarness.waitFor(() -> h.server.engagements().size() == 1);
		JsonObject engagement = h.server.engagements().get(0);
		assertEquals("xid-1", engagement.get("xid").getAsString());
		assertEquals(1, engagement.getAsJsonObject("distributor").get("id").getAsLong());
		assertEquals("VISIT_FOR_DISTRIBUTOR", engagement.get("visitFor").getAsString());
		// The pending visit began 90 s before, so the duration is 90 within two seconds of test
		// time.
		assertEquals(90, engagement.get("duration").getAsLong(), 2);
		AppHarness.waitFor(() -> PreferenceUtil.getString(h.app, "PREF_ENGAGEMENT", null) == null);
		assertEquals(a.getString(R.string.submit_successful), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void visitConfirmSavesEngagementOffline() throws Exception {
		// With SAVE_ENGAGEMENT the visit is stored in OfflineStore and a unique visit_add_worker
		// job is queued; the user sees the same success dialog.
		flags("CHECK_IN_IMAGE_REQUIRED", "SAVE_ENGAGEMENT");
		revoke("CREATE_DISTRIBUTOR_ENGAGEMENT");
		pending("VISIT_FOR_DISTRIBUTOR", 1L, "xid-2");
		open(null, 5);
		confirmVisit();
		assertNull(PreferenceUtil.getString(h.app, "PREF_ENGAGEMENT", null));
		assertEquals(a.getString(R.string.submit_successful), message(ShadowDialog.getLatestDialog()));
		assertFalse(WorkManager.getInstance(h.app).getWorkInfosForUniqueWork("visit_add_worker").get().isEmpty());
		assertTrue(new OfflineStore(h.app).getAll().get(0).getJson().contains("xid-2"));
	}

	@Test
	public void checkInAndVisitWithoutFixAreRefused() {
		flags("CHECK_IN_IMAGE_REQUIRED");
		// With location permission denied there is no fix, and check-in falls under the distance
		// refusal.
		shadowOf(h.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		open(null, 5);
		tap(D1, R.id.check_in_button);
		assertEquals(a.getString(R.string.max_allowed_distance_validation, 200), ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.dest_distributor_list, nav().getCurrentDestination().getId());
		pending("VISIT_FOR_DISTRIBUTOR", 1L, "xid-3");
		// Pausing and resuming makes the list read the visit saved after it opened.
		c.pause().resume();
		AppHarness.idle();
		tap(D1, R.id.engagement_button);
		assertEquals(a.getString(R.string.user_attendance_location_validation), ShadowToast.getTextOfLatestToast());
		// The refused visit leaves position 6 unfilled and starts no activity.
		assertEquals("null", pendingFields().get(6));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rowOpensDetailsAndSnackbarOpensPendingVisit() {
		open(null, 5);
		row(D1).performClick();
		AppHarness.idle();
		assertEquals(R.id.dest_distributor_details, nav().getCurrentDestination().getId());
		// The row click passes the distributor id to the details destination as an argument.
		assertEquals(1L, nav().getCurrentBackStackEntry().getArguments().getLong("DISTRIBUTOR_ID_KEY"));
		nav().popBackStack();
		// A visit pending for a customer makes the snackbar start CustomerDetailsActivity with the
		// customer in the extras.
		pending("VISIT_FOR_CUSTOMER", 101L, null);
		Intent customer = snackbarView();
		assertEquals("com.dalveno.generic.ui.customer.CustomerDetailsActivity", customer.getComponent().getClassName());
		assertNotNull(customer.getSerializableExtra("CUSTOMER_DETAILS_KEY"));
		pending("VISIT_FOR_PROJECT", 1L, null);
		// A project visit starts HomeActivity with a MenuItem2 aimed at the site details
		// destination.
		MenuItem2 site = (MenuItem2) snackbarView().getSerializableExtra(HomeActivity.MIDDLEWARE_BUNDLE);
		assertEquals(R.id.dest_site_details, site.getDestinationId());
		assertEquals(1L, site.getArguments().getLong("site_id"));
		pending("VISIT_FOR_DISTRIBUTOR", 2L, null);
		// A distributor visit opens the details destination in place, so no activity is started.
		assertNull(snackbarView());
		assertEquals(R.id.dest_distributor_details, nav().getCurrentDestination().getId());
		assertEquals(2L, nav().getCurrentBackStackEntry().getArguments().getLong("DISTRIBUTOR_ID_KEY"));
	}

	@Test
	public void filterSheetReloadsForChosenMarket() {
		open(null, 5);
		shadowOf(a).clickMenuItem(R.id.action_filter);
		AppHarness.idle();
		// The filter sheet is added to the list fragment's child manager under the tag filter.
		DialogFragment sheet = (DialogFragment) list().getChildFragmentManager().findFragmentByTag("filter");
		ListView markets = sheet.requireDialog().findViewById(R.id.distributor_filter_list_vm);
		// The market list fills in asynchronously; four entries are expected, with Mirpur last.
		AppHarness.waitFor(() -> markets.getAdapter() != null && markets.getAdapter().getCount() == 4);
		assertEquals("Mirpur", markets.getAdapter().getItem(3));
		markets.performItemClick(null, 3, 3);
		// Picking a market reloads the list with only that market's two distributors.
		waitNames("Mirpur Steel House", "New Market Hardware");
	}

	// ---- helpers ----

	/** Opens HomeActivity on the list (all distributors, or the chosen ids) and refreshes it from the server. */
	void open(String ids, int rows) {
		Intent intent = new Intent(h.app, HomeActivity.class);
		// Chosen ids go inside a MenuItem2 bundle with the middleware flag, so HomeActivity opens
		// the list destination with these arguments.
		if (ids != null) {
			Bundle args = new Bundle();
			args.putString("DISTRIBUTOR_ID_LIST", ids);
			intent.putExtra(HomeActivity.AS_MIDDLEWARE, true);
			intent.putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MenuItem2(R.string.selected_distributors, 0, R.id.dest_distributor_list, args));
		}
		// setup() takes the activity through create, start and resume before the refresh is
		// clicked.
		c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		a = c.get();
		shadowOf(a).clickMenuItem(R.id.iv_refresh);
		waitRows(rows);
	}

	/** Taps the row's check-in; the check-in screen hands the request back and returns to the list. */
	void checkInThroughScreen(String name) {
		tap(name, R.id.check_in_button);
		assertEquals(R.id.dest_engagement_check_in, nav().getCurrentDestination().getId());
		// The list passed the built request to the check-in screen as this argument.
		Object dto = nav().getCurrentBackStackEntry().getArguments().getSerializable("ENGAGEMENT_CHECK_IN_REQUEST");
		// Placing the request in the activity-scoped CheckInViewModel before popping is what lets
		// the list go on to send the check-in.
		new ViewModelProvider(a).get(CheckInViewModel.class).setCheckInRequest((EngagementCheckInRequestDto) dto);
		nav().popBackStack();
		AppHarness.idle();
	}

	void confirmVisit() {
		tap(D1, R.id.engagement_button);
		// The confirm dialog is expected to be the latest shown; its positive button submits the
		// visit.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.engagement_add_submit_confirm), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	/** Resumes the list (which shows the remaining-visit snackbar) and taps VIEW; the started activity. */
	Intent snackbarView() {
		c.pause().resume();
		AppHarness.idle();
		List<View> actions = new ArrayList<>();
		// Several snackbar actions may be in the tree; the last one found in depth-first order is
		// tapped.
		find(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action, actions);
		actions.get(actions.size() - 1).performClick();
		AppHarness.idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Depth-first walk that collects the view itself and every descendant carrying the id.
	 */
	static void find(View view, int id, List<View> found) {
		if (view.getId() == id) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	/**
	 * Adding an order restarts HomeActivity with a MenuItem2 aimed at the product grid, carrying
	 * the distributor DTO.
	 */
	void assertAddOrder(Intent intent, long id) {
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		MenuItem2 item = (MenuItem2) intent.getSerializableExtra(HomeActivity.MIDDLEWARE_BUNDLE);
		assertEquals(R.id.dest_order_product_list_grid_view_tp_discount, item.getDestinationId());
		assertEquals(id, (long) ((DistributorDTO) item.getArguments().getSerializable("DISTRIBUTOR_DETAILS_KEY")).getId());
	}

	void flags(String... on) {
		// Only the named flags are put in the map, each set true.
		Map<String, Boolean> flags = new HashMap<>();
		for (String flag : on) flags.put(flag, true);
		FeatureFlags.saveFlags(h.app, flags);
	}

	void revoke(String... keys) {
		// The currently granted set is read, the keys are removed and the rest is saved back.
		Set<String> granted = PreferenceUtil.getStringSet(h.app, "PREF_ACTION_PERMISSIONS");
		granted.removeAll(Arrays.asList(keys));
		ActionPermissions.savePermissions(h.app, granted);
	}

	/** A pending visit begun 90 s ago here, as the check-in or details screen leaves it. */
	void pending(String visitFor, Long id, String guid) {
		// Starting 90000 ms back is what gives the 90 s duration checked in the online test.
		EngagementUtil.saveEngagement(h.app, visitFor, id, System.currentTimeMillis() - 90000, LNG, LAT, guid, null);
	}

	List<String> pendingFields() {
		// With no stored visit, the empty default splits into a single empty field.
		return Arrays.asList(PreferenceUtil.getString(h.app, "PREF_ENGAGEMENT", "").split(","));
	}

	NavController nav() {
		return Navigation.findNavController(a, R.id.my_nav_host_fragment);
	}

	Fragment list() {
		// The nav host's primary navigation fragment is the list fragment currently shown.
		return a.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)
				.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	RecyclerView rv() {
		return a.findViewById(R.id.rv_distributors);
	}

	void chip(int id) {
		a.findViewById(id).performClick();
		AppHarness.idle();
	}

	void waitRows(int rows) {
		// Both the adapter count and the laid-out children must match, so every row is bound
		// before tests read views.
		AppHarness.waitFor(() -> rv() != null && rv().getAdapter().getItemCount() == rows && rv().getChildCount() == rows);
	}

	void waitNames(String... names) {
		// Child count and names must both match, so a list still showing extra rows does not pass.
		AppHarness.waitFor(() -> rv().getChildCount() == names.length && names().equals(Arrays.asList(names)));
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		// Reads only laid-out children in screen order, which is why waits compare against child
		// counts.
		for (int i = 0; i < rv().getChildCount(); i++) names.add(text(rv().getChildAt(i), R.id.name_text));
		return names;
	}

	View row(String name) {
		for (int i = 0; i < rv().getChildCount(); i++) {
			if (name.equals(text(rv().getChildAt(i), R.id.name_text))) return rv().getChildAt(i);
		}
		// A missing name fails with the names that were visible.
		throw new AssertionError(name + " not in " + names());
	}

	void tap(String name, int button) {
		row(name).findViewById(button).performClick();
		// Idling lets the navigation, toast or dialog from the click happen before the test
		// checks.
		AppHarness.idle();
	}

	boolean visited(View row) {
		// Visited rows share the visited card drawable, so their background's constant state is
		// identical to a freshly loaded one.
		return row.findViewById(R.id.card_layout).getBackground().getConstantState()
				== a.getDrawable(R.drawable.customer_list_card_background_visited).getConstantState();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String message(Dialog dialog) {
		// The dialog's text is read from the platform message view in its window.
		return text(dialog.getWindow().getDecorView(), android.R.id.message);
	}
}
