/*
 * Drives the distributor details screen through HomeActivity against the server that AppHarness
 * starts. Each test first stores the server's distributors through the list's refresh, then opens
 * the details directly in a new HomeActivity. It then sets the device position, because check-in
 * depends on distance. State passes between the app and the tests through preferences:
 * PREF_ENGAGEMENT holds the seven-field visit, and the engagement id, permissions and flags live
 * there too. Server requests and bodies are read back from the server. Dialog, snackbar and grid
 * helpers read the screen as a user would.
 */
package com.dalveno.generic.ui.distributor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.visit.VisitAddActivity;
import com.dalveno.navanaWelding.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppHarness;
import checkin.CheckInViewModel;
import entity.OrderItem;
import helper.ActionPermissions;
import helper.EngagementPreferences;
import helper.FeatureFlags;
import model.MenuItem2;
import offline.OfflineEngagement;
import repository.ActivityRepository;
import repository.DistributorRepository;
import storage.OfflineStore;
import util.DateUtil;
import util.PreferenceUtil;

/**
 * The distributor details screen's jobs (one test each) and the rules they rest on (the 7-field
 * visit preference, a missing or zero id, the distance limit, the action grid's permissions, the
 * offline check-out), run from HomeActivity against the stub server with a device position set.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributorDetailsTest {
	/** About 20 m from distributors 1 and 2; 150 m and 682 m from 1. */
	static final double[] NEAR_1 = {23.7806, 90.4005}, NEAR_2 = {23.7831, 90.4021}, M150 = {23.7805, 90.4018},
			FAR = {23.7806, 90.4070};
	/**
	 * Replaced in setUp for every test, so preferences, storage and server requests start fresh
	 * each time.
	 */
	AppHarness h;
	/**
	 * Set only by open. Tests that pause and resume, or deliver results, must therefore open
	 * through open.
	 */
	ActivityController<HomeActivity> controller;
	/**
	 * The activity under test. It is set by open or by storeByListRefresh, and the helpers below
	 * read their views from it.
	 */
	HomeActivity a;

	@Before
	public void setUp() {
		// Each test builds its own harness; see the instance comments for what it sets up.
		h = new AppHarness();
	}

	@After
	public void tearDown() {
		// Stops the server. The sync test also stops it early to provoke a network error.
		h.stop();
	}

	/** Stores the server's distributors by the list's refresh. */
	HomeActivity storeByListRefresh() {
		// A full HomeActivity starts on the distributor list, so tapping its refresh button
		// fetches and stores the server's distributors.
		HomeActivity list = Robolectric.buildActivity(HomeActivity.class).setup().get();
		list.findViewById(R.id.btn_refresh).performClick();
		// Waits for two separate signs: distributor 5 stored locally, and the last-visit-orders
		// request sent. The list is stored before the last visits are fetched.
		AppHarness.waitFor(() -> new DistributorRepository(h.app).findById(5L) != null
				&& h.server.requests().contains("POST /api/distributors/last-visit-orders"));
		// Gives the last-visit writes that follow the request time to land in storage.
		AppHarness.settle(300);
		return list;
	}

	/** Opens the details as other screens do (a HomeActivity hop); a null position gives no fix. */
	void open(Long id, double[] position) {
		// The list activity is finished once storage is filled, so only the details activity stays
		// on screen.
		storeByListRefresh().finish();
		Bundle args = new Bundle();
		// With a null id the key is left out altogether. This is how the missing-id test reaches a
		// details screen with nothing to load.
		if (id != null) args.putLong("DISTRIBUTOR_ID_KEY", id);
		// The middleware extras make this HomeActivity open dest_distributor_details with the args
		// directly. The finished-visit test shows the details are then the nav graph's only
		// destination.
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(h.app, HomeActivity.class)
				.putExtra(HomeActivity.AS_MIDDLEWARE, true)
				.putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MenuItem2("", 0, R.id.dest_distributor_details, args))).setup();
		a = controller.get();
		// Only a real id fills the name. With no id the name stays empty, so waiting here would
		// time out.
		if (id != null) AppHarness.waitFor(() -> text(R.id.name_text).length() > 0);
		// The position is set after the screen is up, so its location client receives the fix.
		if (position != null) h.setLocation(position[0], position[1]);
	}

	/**
	 * Casts the view to TextView. A missing id throws rather than returning an empty string.
	 */
	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * isShown also needs every ancestor visible, so a view inside a hidden layout counts as not
	 * shown.
	 */
	boolean shown(int id) {
		View view = a.findViewById(id);
		return view != null && view.isShown();
	}

	void click(int id) {
		// Fails with the view's resource name when the view is hidden or absent, instead of
		// clicking a view the user could not reach.
		assertTrue("shown: " + a.getResources().getResourceEntryName(id), shown(id));
		a.findViewById(id).performClick();
		AppHarness.idle();
	}

	/** The latest dialog's message; clicks its button (e.g. BUTTON_POSITIVE) when which != 0. */
	static String dialog(int which) {
		// Reads the most recent dialog, showing or not. Callers that need it on screen use
		// waitForDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// which is an AlertDialog button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE. With
		// 0, the dialog is only read.
		if (which != 0) ((AlertDialog) dialog).getButton(which).performClick();
		AppHarness.idle();
		return message;
	}

	static void waitForDialog(String message) {
		// Polls until the latest dialog is an AlertDialog, is showing, and has this exact message.
		// dialog(0) reads the message without pressing anything.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() && message.equals(dialog(0)));
	}

	void sync() {
		// First checks that the first toolbar item is the sync item, then selects it the way the
		// options panel does, so the screen's own menu handler runs.
		Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		assertEquals(a.getString(R.string.common_sync), menu.getItem(0).getTitle().toString());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
	}

	List<String> visit() {
		// PREF_ENGAGEMENT holds seven comma-separated fields: visit kind, distributor id, check-in
		// time, longitude, latitude, xid, and check-out time or "null". A null result means no
		// visit is stored.
		String prefs = PreferenceUtil.getString(h.app, "PREF_ENGAGEMENT", null);
		return prefs == null ? null : Arrays.asList(prefs.split(","));
	}

	void setVisit(String fields) {
		// Supplies field 0, so callers pass the other six. For example
		// "2,1000,90.4,23.7,xid-1,null" is a visit to distributor 2 that is not yet checked out.
		PreferenceUtil.putString(h.app, "PREF_ENGAGEMENT", "VISIT_FOR_DISTRIBUTOR," + fields);
	}

	/** The session's flags (actions after check-in) plus this one. */
	void setFlag(String key) {
		// The map built here holds only the after-check-in flag and the given key, so two setFlag
		// calls do not combine their keys.
		Map<String, Boolean> flags = new HashMap<>();
		flags.put("SHOW_ACTIONS_OF_DISTRIBUTOR_AFTER_CHECK_IN", true);
		flags.put(key, true);
		FeatureFlags.saveFlags(h.app, flags);
	}

	NavController nav() {
		// The nav controller of the current activity's host. It is read again after open replaces
		// the activity.
		return Navigation.findNavController(a, R.id.my_nav_host_fragment);
	}

	String snackbar() {
		// Waits 300 ms for a snackbar to appear. Null means none is shown.
		AppHarness.settle(300);
		TextView text = a.findViewById(R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}

	/** The action grid's titles in order, "-" marking a disabled tile. */
	List<String> grid() {
		// Binds each position into a fresh holder of view type 0 instead of reading on-screen
		// rows, so tiles scrolled out of view are still listed.
		RecyclerView grid = a.findViewById(R.id.menu_recycler_view);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
			grid.getAdapter().bindViewHolder(holder, i);
			// A tile drawn with alpha below 1 is disabled and gets a "-" prefix. For example,
			// "-Add order" before check-in.
			titles.add((holder.itemView.getAlpha() < 1 ? "-" : "") + ((TextView) holder.itemView.findViewById(R.id.menu_grid_title_core)).getText());
		}
		return titles;
	}

	void tapGrid(String title) {
		// The position comes from grid(), so a title that is shown disabled must be passed with
		// its "-" prefix.
		int position = grid().indexOf(title);
		RecyclerView grid = a.findViewById(R.id.menu_recycler_view);
		// Scrolling first makes sure a holder exists for the position.
		// findViewHolderForAdapterPosition returns null for rows not laid out.
		grid.scrollToPosition(position);
		AppHarness.idle();
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	static String today() {
		// Today's date in the app's own format, compared with the last-visit text after a
		// check-in.
		return DateUtil.formatDate(Calendar.getInstance());
	}

	/** The visit has ended: check-in controls back, the timer stopped. */
	void assertVisitEnded() {
		// Reads the timer's private mStarted field, because a stopped and a running timer can show
		// the same text.
		assertTrue(shown(R.id.check_in_layout) && !shown(R.id.check_out_layout));
		assertFalse(ReflectionHelpers.<Boolean>getField(a.findViewById(R.id.visit_timer), "mStarted"));
	}

	void checkIn() {
		// Waits for the visit preference, which is stored only when check-in succeeds, so later
		// steps see an open visit.
		click(R.id.check_in_button);
		AppHarness.waitFor(() -> visit() != null);
	}

	@Test
	public void showsTheTappedRowsDistributorAndItsDistance() {
		// The position is set before the list loads, so the rows are near distributor 1.
		h.setLocation(NEAR_1[0], NEAR_1[1]);
		a = storeByListRefresh();
		RecyclerView rows = a.findViewById(R.id.rv_distributors);
		AppHarness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		// Scans the rows until one is clicked. The click navigates away, rv_distributors leaves
		// the activity, and the loop condition ends the scan.
		for (int i = 0; a.findViewById(R.id.rv_distributors) != null; i++) {
			rows.scrollToPosition(i);
			AppHarness.idle();
			View row = rows.findViewHolderForAdapterPosition(i).itemView;
			if (((TextView) row.findViewById(R.id.name_text)).getText().toString().equals("Rahman Traders")) row.performClick();
			AppHarness.idle();
		}
		AppHarness.waitFor(() -> text(R.id.name_text).length() > 0);
		// Set again after the details open, so their own location client gets this fix.
		h.setLocation(NEAR_1[0], NEAR_1[1]);
		// Joined with "|" so a single assertion covers all six texts. The last visit shows today
		// because the list's fetch stored it so.
		assertEquals("Rahman Traders|D-001|Road 11, Gulshan 1, Dhaka|Gulshan|Area|" + today(), text(R.id.name_text) + "|"
				+ text(R.id.code_text) + "|" + text(R.id.address_text) + "|" + text(R.id.market_text) + "|"
				+ text(R.id.market_level_text) + "|" + text(R.id.last_visit_text));
		CharSequence lastOrder = ((TextView) a.findViewById(R.id.last_order_text)).getText();
		// The first 9 characters are "Tk 12,500", so the bold span checked below covers exactly
		// the amount.
		assertEquals("Tk 12,500 • 02 May 2024", lastOrder.toString());
		assertEquals(Typeface.BOLD, ((Spanned) lastOrder).getSpans(0, 9, StyleSpan.class)[0].getStyle());
		assertNotNull(((ImageView) a.findViewById(R.id.distributor_image)).getDrawable());
		assertTrue(shown(R.id.balance_layout));
		// About 20 m away, the distance is hidden and check-in is offered. At the far point, 682 m
		// away, the distance shows and check-in hides.
		assertTrue(!shown(R.id.distance_text) && shown(R.id.check_in_button));
		h.setLocation(FAR[0], FAR[1]);
		assertTrue(shown(R.id.distance_text) && !shown(R.id.check_in_button));
		assertEquals("682 m away", text(R.id.distance_text));
	}

	@Test
	public void syncStoresTheDetailsThenTheLastVisitAndOrderRenewsAStaleTokenAndReportsErrors() {
		open(2L, NEAR_2);
		assertEquals("Banani, Gulshan", text(R.id.market_text));
		// Clears the stored last visit straight in the repository. The wait below confirms the
		// screen follows storage and shows not-available.
		DistributorRepository.getInstance(((DalveNoApplication) h.app).getDatabase())
				.updateLastVisitAndOrder(2L, null, "2024-06-01 10:00:00", 99.0);
		AppHarness.waitFor(() -> text(R.id.last_visit_text).equals(a.getString(R.string.common_not_available)));
		// Counts earlier requests so that exactly the sync's two can be checked: the details
		// fetch, then the last-visit-orders post, in that order.
		int before = h.server.requests().size();
		sync();
		AppHarness.waitFor(() -> h.server.requests().size() == before + 2);
		assertEquals(Arrays.asList("GET /api/distributors/2", "POST /api/distributors/last-visit-orders"),
				h.server.requests().subList(before, before + 2));
		AppHarness.waitFor(() -> text(R.id.last_visit_text).equals("20 May 2024"));
		// The server gives no last order for distributor 2, so the order text is not-available.
		// The stored date written above becomes null.
		assertEquals(a.getString(R.string.common_not_available), text(R.id.last_order_text));
		assertNull(new DistributorRepository(h.app).findById(2L).getLastOrderDate());
		// An expired token is signalled once by status and once in the body. Each time, the app
		// must renew it, store the server's new token, and show the renewal dialog.
		for (boolean inBody : new boolean[]{false, true}) {
			h.server.setTokenErrorInBody(inBody);
			h.server.expireToken();
			sync();
			AppHarness.waitFor(() -> h.server.accessToken() != null
					&& h.server.accessToken().equals(PreferenceUtil.getString(a, PreferenceUtil.KEY_ACCESS_TOKEN, null)));
			waitForDialog(a.getString(R.string.common_refresh_token_updated));
		}
		// A failing details fetch shows the server's message text as the dialog.
		h.server.failNext("/api/distributors/2", 500, "Distributor store is down");
		sync();
		waitForDialog("Distributor store is down");
		// With the server stopped, the sync fails to connect and the generic network error dialog
		// appears.
		h.server.stop();
		sync();
		waitForDialog(a.getString(R.string.common_network_error_message));
	}

	@Test
	public void aSyncThatFailsAfterGoingBackToTheListIsStillReported() {
		// Opens the details from the list row, as a user does, so going back returns to the list.
		a = storeByListRefresh();
		((RecyclerView) a.findViewById(R.id.rv_distributors)).getChildAt(0).performClick();
		Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		AppHarness.waitFor(() -> shown(R.id.name_text) && a.getString(R.string.common_sync).equals(menu.getItem(0).getTitle().toString()));
		// The server is stopped before the sync, so the request fails only after the screen has
		// been left.
		h.server.stop();
		sync();
		a.getOnBackPressedDispatcher().onBackPressed();
		NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
		// Completes the pop now, so the destination check sees the list and not the details.
		host.getChildFragmentManager().executePendingTransactions();
		assertEquals(R.id.dest_distributor_list, host.getNavController().getCurrentDestination().getId());
		waitForDialog(a.getString(R.string.common_network_error_message));
	}

	@Test
	public void balanceShowsTheAmountAndTheCheckedCreditLimitAndPhoneDials() {
		open(1L, NEAR_1);
		// The balance texts appear only after the button is tapped. For distributor 1 they read Tk
		// 2,500 and a Tk 50,000 credit limit.
		click(R.id.balance_button);
		AppHarness.waitFor(() -> shown(R.id.balance_text) && shown(R.id.credit_limit_text));
		assertEquals("Tk 2,500|Tk 50,000", text(R.id.balance_text) + "|" + text(R.id.credit_limit_text));
		click(R.id.phone_button);
		// The phone button starts a dial intent with the distributor's number and does not place a
		// call.
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:01711000001", dial.getAction() + " " + dial.getData());
	}

	@Test
	public void checkInOpensTheVisitUnlessTheServerRefuses() {
		open(2L, NEAR_2);
		// The first check-in is refused. The failure dialog appears and no visit preference is
		// written.
		h.server.failNext("/api/engagements/check-in", 500, "Check-in closed");
		click(R.id.check_in_button);
		waitForDialog(a.getString(R.string.engagement_check_in_failed));
		assertNull(visit());
		// The second try succeeds. The server records distributor 2 with the device latitude and
		// returns engagement id 1001.
		checkIn();
		JsonObject sent = h.server.checkIns().get(0);
		assertEquals("2 " + NEAR_2[0], sent.get("distributorId").getAsLong() + " " + sent.get("latitude").getAsDouble());
		assertEquals(Long.valueOf(1001), EngagementPreferences.getEngagementId(a));
		List<String> prefs = visit();
		// Fields 3 and 4 hold longitude then latitude. Field 6 stays "null" until check-out.
		assertEquals(Arrays.asList("VISIT_FOR_DISTRIBUTOR", "2", "" + NEAR_2[1], "" + NEAR_2[0], "null"),
				Arrays.asList(prefs.get(0), prefs.get(1), prefs.get(3), prefs.get(4), prefs.get(6)));
		// Timer text "00:0" means fewer than 10 seconds have passed since check-in.
		assertTrue(shown(R.id.check_out_button) && text(R.id.visit_timer).startsWith("00:0"));
		assertEquals(today(), text(R.id.last_visit_text));
	}

	@Test
	public void checkInWithAnImageGoesThroughTheCheckInScreen() {
		// With this flag, check-in goes to a separate check-in screen first instead of straight to
		// the server.
		setFlag("CHECK_IN_IMAGE_REQUIRED");
		open(2L, NEAR_2);
		click(R.id.check_in_button);
		NavController nav = nav();
		assertEquals(R.id.dest_engagement_check_in, nav.getCurrentDestination().getId());
		// The request travels as the destination's argument. Nothing has reached the server yet,
		// as the next check shows.
		EngagementCheckInRequestDto request = (EngagementCheckInRequestDto) nav.getCurrentBackStackEntry()
				.getArguments().getSerializable("ENGAGEMENT_CHECK_IN_REQUEST");
		assertTrue(h.server.checkIns().isEmpty());
		// the check-in screen hands the request back and returns
		new ViewModelProvider(a).get(CheckInViewModel.class).setCheckInRequest(request);
		// Popping back returns to the details, which send the handed-back request. The guid
		// checked below proves the same request was sent.
		nav.popBackStack();
		AppHarness.waitFor(() -> EngagementPreferences.getEngagementId(a) != null && visit() != null);
		assertEquals(request.getGuid(), h.server.checkIns().get(0).get("guid").getAsString());
	}

	@Test
	public void checkOutClosesTheVisitOnTheServer() {
		open(2L, NEAR_2);
		checkIn();
		click(R.id.check_out_button);
		// Confirming the check-out closes the server's check-in: open becomes false and the device
		// longitude is recorded.
		assertEquals(a.getString(R.string.engagement_add_submit_confirm), dialog(AlertDialog.BUTTON_POSITIVE));
		waitForDialog(a.getString(R.string.submit_successful));
		JsonObject checkIn = h.server.checkIns().get(0);
		assertEquals("false " + NEAR_2[1], checkIn.get("open").getAsBoolean() + " " + checkIn.get("checkOutLongitude").getAsDouble());
		// After a successful check-out, the visit preference and the engagement id are both
		// cleared.
		assertNull(visit());
		assertNull(EngagementPreferences.getEngagementId(a));
		assertVisitEnded();
	}

	@Test
	public void checkOutWithVisitSummaryOpensItOrOffersDiscardOutOfRange() {
		// With this flag, check-out opens the visit summary screen instead of closing the visit.
		setFlag("VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT");
		open(2L, NEAR_2);
		checkIn();
		click(R.id.check_out_button);
		Intent summary = shadowOf(a).getNextStartedActivity();
		assertEquals(VisitAddActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals("VISIT_FOR_DISTRIBUTOR", summary.getStringExtra("VISIT_FOR"));
		assertEquals(Long.valueOf(2), ((DistributorDTO) summary.getSerializableExtra("DISTRIBUTOR_DETAILS_KEY")).getId());
		// out of range the check-out hides: the finished visit is offered on resume
		h.setLocation(FAR[0], FAR[1]);
		// At 682 m the check-out button hides.
		assertFalse(shown(R.id.check_out_button));
		// On resume, the unfinished visit is offered through the snackbar.
		controller.pause().resume();
		assertEquals(a.getString(R.string.snackbar_submit_visit), snackbar());
		click(R.id.snackbar_action);
		// Confirming the discard starts no activity and clears the visit preference.
		assertEquals(a.getString(R.string.visit_discard_confirm), dialog(AlertDialog.BUTTON_POSITIVE));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(visit());
		shadowOf(a).receiveResult(summary, Activity.RESULT_OK, new Intent());
		AppHarness.idle();
		// opened as a hop, the details were the nav host's only screen
		assertNull(nav().getCurrentDestination());
	}

	@Test
	public void checkOutWithoutOpenEngagementsSendsTheBuiltEngagement() {
		// Only VIEW_CUSTOMER is granted. No engagement id is stored, so the check-out sends a
		// whole engagement built from the visit preference.
		ActionPermissions.savePermissions(h.app, Arrays.asList("VIEW_CUSTOMER"));
		// The check-in time is 600000 ms (10 minutes) ago. Longitude 90.4022 and latitude 23.7832
		// become the check-in location.
		setVisit("2," + (System.currentTimeMillis() - 600000) + ",90.4022,23.7832,xid-1,null");
		open(2L, NEAR_2);
		click(R.id.check_out_button);
		dialog(AlertDialog.BUTTON_POSITIVE);
		waitForDialog(a.getString(R.string.submit_successful));
		JsonObject sent = h.server.engagements().get(0);
		// xid and the check-in latitude come from the preference, the check-out latitude from the
		// current fix, and user id 7 from the session.
		assertEquals("xid-1 VISIT_FOR_DISTRIBUTOR 2 7 23.7832 " + NEAR_2[0], sent.get("xid").getAsString() + " "
				+ sent.get("visitFor").getAsString() + " " + sent.getAsJsonObject("distributor").get("id").getAsLong() + " "
				+ sent.getAsJsonObject("user").get("id").getAsLong() + " "
				+ sent.getAsJsonObject("checkInLocation").get("latitude").getAsDouble() + " "
				+ sent.getAsJsonObject("checkOutLocation").get("latitude").getAsDouble());
		// Duration is in seconds: 600000 ms gives 600, and the upper bound of 660 allows up to a
		// minute of test time.
		assertTrue(sent.get("duration").getAsLong() >= 600 && sent.get("duration").getAsLong() < 660);
		assertNull(visit());
		assertVisitEnded();
	}

	@Test
	public void actionGridFollowsPermissionsAndCheckIn() {
		open(1L, NEAR_1);
		// Before check-in, the tiles marked "-" are disabled.
		List<String> titles = Arrays.asList("Customers", "-Add order", "Orders", "View location", "-Add payment", "Payments",
				"-Return", "-Returns", "-Set stock", "Adjust stock", "Stock", "Visits", "Transactions", "Request sample",
				"Sample requests", "QR code", "Service income", "Follow-up");
		assertEquals(titles, grid());
		checkIn();
		// The regex removes each leading "-", so after check-in every tile is enabled, with the
		// same order and titles.
		assertEquals(String.join(",", titles).replaceAll("(^|,)-", "$1"), String.join(",", grid()));
		tapGrid("Customers");
		Intent customers = shadowOf(a).getNextStartedActivity();
		// The Customers tile opens the customer list for distributor 1.
		assertEquals(CustomerListActivity.class.getName(), customers.getComponent().getClassName());
		assertEquals(Long.valueOf(1), ((DistributorDTO) customers.getSerializableExtra("DISTRIBUTOR_DETAILS_KEY")).getId());
	}

	@Test
	public void updateLocationReloadsTheDistributorOnReturn() {
		open(5L, NEAR_1);
		// no coordinates while a distance limit applies: no check-in
		assertFalse(grid().contains("View location") || shown(R.id.check_in_button));
		// Distributor 5 offers Update location in place of View location.
		tapGrid("Update location");
		Intent update = shadowOf(a).getNextStartedActivity();
		assertEquals("UPDATE_DISTRIBUTOR_LOCATION_AND_IMAGE", update.getStringExtra("COMMAND"));
		// Even a cancelled update makes the screen fetch distributor 5 again.
		shadowOf(a).receiveResult(update, Activity.RESULT_CANCELED, null);
		AppHarness.waitFor(() -> h.server.requests().contains("GET /api/distributors/5"));
	}

	@Test
	public void aVisitElsewhereOpensThatDistributorAndBackLeaves() {
		// A visit to distributor 1 is open while distributor 2 is opened. The screen offers to
		// continue it and hides check-in.
		setVisit("1,1000,90.4,23.7,xid-1,null");
		open(2L, NEAR_2);
		assertEquals(a.getString(R.string.snackbar_visit_remaining), snackbar());
		assertFalse(shown(R.id.check_in_button));
		// Records the GPS request count before moving to distributor 1's screen.
		int updates = h.gpsRequests();
		click(R.id.snackbar_action);
		AppHarness.waitFor(() -> text(R.id.name_text).equals("Rahman Traders"));
		a.getOnBackPressedDispatcher().onBackPressed();
		AppHarness.idle();
		// Back from distributor 1 shows distributor 2's name again.
		assertEquals("Karim Enterprise", text(R.id.name_text));
		// Each screen's view has one location client; the one left behind has released its own.
		assertEquals(updates, h.gpsRequests());
		a.getOnBackPressedDispatcher().onBackPressed();
		// The second back leaves the only screen and finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCheckedInVisitResumesItsTimerAndCheckOutStampsField6() {
		// The visit started a minute ago and has engagement id 1001, so it counts as checked in
		// here and no snackbar appears.
		long base = System.currentTimeMillis() - 60000;
		setVisit("2," + base + ",90.4022,23.7832,xid-1,null");
		EngagementPreferences.saveEngagementId(h.app, 1001L);
		open(2L, NEAR_2);
		assertNull(snackbar());
		assertTrue(text(R.id.visit_timer).startsWith("01:"));
		assertTrue(shown(R.id.check_out_button));
		click(R.id.check_out_button);
		// Declining the submit still stamps field 6 with the check-out time. Fields 2 and 5 keep
		// the check-in time and xid.
		dialog(AlertDialog.BUTTON_NEGATIVE);
		List<String> fields = visit();
		assertEquals(Arrays.asList(String.valueOf(base), "xid-1"), Arrays.asList(fields.get(2), fields.get(5)));
		assertTrue(Long.parseLong(fields.get(6)) >= base + 60000);
		// A checked-out but unsubmitted visit is offered again on resume. The action reopens the
		// submit confirmation.
		controller.pause().resume();
		assertEquals(a.getString(R.string.snackbar_submit_visit), snackbar());
		click(R.id.snackbar_action);
		assertEquals(a.getString(R.string.engagement_add_submit_confirm), dialog(0));
	}

	@Test
	public void aMissingDistributorIdShowsNothingAndAZeroOrMissingEngagementIdIsNotCheckedOut() {
		// With no id, the name stays empty and a sync sends no request.
		open(null, NEAR_2);
		int requests = h.server.requests().size();
		sync();
		AppHarness.settle(300);
		assertEquals("", text(R.id.name_text));
		assertEquals(requests, h.server.requests().size());
		// A stored engagement id of 0 and a missing one are both rejected at check-out. The
		// invalid-id dialog appears and no check-out request is sent.
		for (Long id : new Long[]{0L, null}) {
			setVisit("2,1000,90.4,23.7,xid-1,null");
			EngagementPreferences.saveEngagementId(h.app, id);
			open(2L, NEAR_2);
			click(R.id.check_out_button);
			dialog(AlertDialog.BUTTON_POSITIVE);
			assertEquals(a.getString(R.string.engagement_check_out_invalid_id), dialog(0));
			assertFalse(h.server.requests().contains("POST /api/engagements/check-out"));
		}
	}

	@Test
	public void withoutADistanceLimitCheckInNeedsOnlyAFixAndTheRangeIs100m() {
		// Stores three items with an allowed distance of 0.0. Per this test's name this means no
		// distance limit, and the range is 100 m.
		List<OrderItem> noLimit = new ArrayList<>();
		for (long id = 1; id <= 3; id++) {
			OrderItem item = new OrderItem();
			item.setId(id);
			item.setAllowedDistance(0.0);
			noLimit.add(item);
		}
		ActivityRepository.getInstance(((DalveNoApplication) h.app).getDatabase()).saveAll(noLimit);
		open(1L, M150);
		// At 150 m, beyond the 100 m range, the distance shows in white and check-in hides.
		assertTrue(shown(R.id.distance_text) && !shown(R.id.check_in_button));
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.distance_text)).getCurrentTextColor());
		// distributor 5 has no coordinates
		open(5L, null);
		// With no fix, check-in only shows the location validation toast.
		click(R.id.check_in_button);
		assertEquals(a.getString(R.string.user_attendance_location_validation), ShadowToast.getTextOfLatestToast());
		h.setLocation(NEAR_1[0], NEAR_1[1]);
		// Once a fix exists, check-in succeeds for distributor 5 even though it has no
		// coordinates.
		checkIn();
		assertEquals(5, h.server.checkIns().get(0).get("distributorId").getAsLong());
	}

	@Test
	public void withADistanceLimitThatIsTheRange() {
		open(1L, M150);
		// Under the stored distance limit, 150 m is in range, so check-in shows and the distance
		// is hidden.
		assertTrue(!shown(R.id.distance_text) && shown(R.id.check_in_button));
		h.setLocation(FAR[0], FAR[1]);
		// At 682 m the distance text takes the out-of-limit color and check-in hides.
		assertEquals(Color.parseColor("#FFF9C4"), ((TextView) a.findViewById(R.id.distance_text)).getCurrentTextColor());
		assertFalse(shown(R.id.check_in_button));
	}

	@Test
	public void theActionGridAndBalanceFollowThePermissions() {
		// These permissions and the invoice-payment flag give distributor 5 exactly five tiles,
		// and neither the balance nor the extra info is shown.
		ActionPermissions.savePermissions(h.app, Arrays.asList("VIEW_CUSTOMER", "EDIT_DISTRIBUTOR", "ADD_DISTRIBUTOR_PAYMENT",
				"CREATE_DISTRIBUTOR_RETURN_BY_SERIAL", "VIEW_DISTRIBUTOR_RETURN_BY_SERIAL",
				"VIEW_PRODUCT_SERIAL_INFO_OF_DISTRIBUTOR_MAIN_STOCK"));
		setFlag("CREATE_DISTRIBUTOR_PAYMENT_FROM_INVOICE");
		open(5L, NEAR_1);
		assertEquals(Arrays.asList("Customers", "Update location", "-Return", "-Returns", "Stock by serial"), grid());
		assertFalse(shown(R.id.balance_layout) || shown(R.id.extra_info_layout));
	}

	@Test
	public void checkOutOfflineStoresTheEngagementAndSchedulesTheWorker() throws Exception {
		ActionPermissions.savePermissions(h.app, Arrays.asList("VIEW_CUSTOMER"));
		// With this flag, check-out stores the engagement locally instead of sending it to the
		// server.
		setFlag("SAVE_ENGAGEMENT");
		setVisit("2," + (System.currentTimeMillis() - 600000) + ",90.4022,23.7832,xid-1,null");
		open(2L, NEAR_2);
		click(R.id.check_out_button);
		dialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.submit_successful), dialog(0));
		assertNull(visit());
		assertVisitEnded();
		List<OfflineEngagement> stored = new OfflineStore(h.app).getAll();
		assertEquals("VISIT_FOR_DISTRIBUTOR", stored.get(0).getVisitFor());
		assertTrue(stored.get(0).getJson().contains("\"xid\":\"xid-1\""));
		// The harness runs WorkManager with inline executors, so the unique work is already queued
		// when the check-out ends.
		assertFalse(WorkManager.getInstance(h.app).getWorkInfosForUniqueWork("visit_add_worker").get().isEmpty());
		assertTrue(h.server.engagements().isEmpty());
	}
}
