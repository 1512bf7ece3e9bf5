/*
 * Robolectric tests open HomeActivity on the site details destination and check what it shows and
 * how its refresh, approval, site link and manage actions behave against the AppHarness stub
 * server. Each test gets its screen from the static helpers at the end of the class, which
 * SiteDetailsVisitTest also imports. open() first stores the server's sites through SiteSyncTask,
 * then show() and showing() hop straight to the details with a site_id and wait until the name is
 * filled in. Storage writes go through AppDatabase's write executor, so written() is what lets a
 * test read or show rows it has just saved. Snackbars, dialogs and toasts are read from the live
 * window and Robolectric's shadows, not from the fragment's state.
 */
package com.dalveno.generic.ui.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.navanaWelding.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.AppHarness;
import helper.FeatureFlags;
import model.MenuItem2;
import network.ApiError;
import network.ApiResponse;
import repository.VisitRepository;
import sync.SiteSyncTask;
import tasks.ApprovalTask;

/** Site details as HomeActivity hosts it: what it shows, refresh, approval, link and manage. */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailsTest {

	/** Site 1 is at 23.7810, 90.4010; the smallest allowed distance is 200 m. */
	static final double NEAR_LAT = 23.7812, NEAR_LNG = 90.4012, FAR_LAT = 23.7900;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own harness, and
	 * tearDown stops it.
	 */
	final AppHarness h = new AppHarness();

	@After
	public void tearDown() {
		// @After runs even when the test failed, so a failing test still stops its harness.
		h.stop();
	}

	@Test
	public void showsTheSite() {
		// open() syncs first, so site 1 is stored before the details screen reads it.
		HomeActivity a = open(h, 1);
		assertEquals("On going", text(a, R.id.status_text));
		// The stored position 23.7810, 90.4010 is expected without its trailing zeros.
		assertEquals("23.781, 90.401", text(a, R.id.location_text));
		ViewGroup values = a.findViewById(R.id.project_values_container);
		// The value rows are read by child position, so the order Floors then Stage is part of
		// what is checked.
		assertEquals("Floors : 12", ((TextView) values.getChildAt(0)).getText().toString());
		assertEquals("Stage : Piling", ((TextView) values.getChildAt(1)).getText().toString());
		assertEquals(2, ((RecyclerView) a.findViewById(R.id.products_recycler)).getAdapter().getItemCount());
		// A plain open leaves the sync icon without a click listener; the refresh test shows that
		// one is set only after the server's project has been loaded.
		assertFalse(a.findViewById(R.id.sync_icon).hasOnClickListeners());

		// FAR_LAT is 0.009 degrees north of the site, about 111 km per degree × 0.009 ≈ 1.0 km,
		// well past the 200 m allowed, so the distance is shown.
		h.setLocation(FAR_LAT, NEAR_LNG);
		assertEquals(View.VISIBLE, a.findViewById(R.id.distance_text).getVisibility());
		assertEquals("1.0 km", text(a, R.id.distance_text));
		// NEAR_LAT and NEAR_LNG are 0.0002 degrees off on each axis, roughly 30 m, inside 200 m,
		// so the distance text is hidden again.
		h.setLocation(NEAR_LAT, NEAR_LNG);
		assertEquals(View.GONE, a.findViewById(R.id.distance_text).getVisibility());
	}

	@Test
	public void refreshStoresTheServersProjectAndShowsIt() throws Exception {
		sync(h);
		// Overwrites synced project 3 with a row that has only an id and an old name, so the
		// screen first shows the stale local copy.
		ProjectDTO stale = new ProjectDTO();
		stale.setId(3L);
		stale.setName("Old name");
		VisitRepository.getInstance(((DalveNoApplication) h.app).getDatabase()).saveProject(stale);
		// written() must finish before the screen opens, or the screen could read the synced name
		// instead of the stale one.
		written();
		HomeActivity a = show(h, 3);
		assertEquals("Old name", text(a, R.id.name_text));
		assertFalse(a.findViewById(R.id.sync_icon).hasOnClickListeners());

		// The fragment's menu handler is called directly with a RoboMenuItem that carries only the
		// refresh id, so no toolbar is involved.
		current(a).onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		// The refresh is asynchronous, so the test waits for the server's name to replace the
		// stale one.
		AppHarness.waitFor(() -> text(a, R.id.name_text).equals("Mirpur Bridge Works"));
		// The stub server logs each request as method and path.
		assertTrue(h.server.requests().contains("GET /api/projects/3"));
		assertEquals("Completed", text(a, R.id.status_text));
		// Once the project has come from the server, the sync icon gets its click listener.
		assertTrue(a.findViewById(R.id.sync_icon).hasOnClickListeners());
	}

	@Test
	public void approveAndRejectReachTheServerAndRefreshTheSite() {
		// Site 4 is one of the sites waiting for approval.
		HomeActivity a = open(h, 4);
		a.findViewById(R.id.approve_button).performClick();
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.approve_successful)));
		// approvals() keeps the request bodies in order; index 0 is the approve, sent with
		// approved true.
		assertTrue(h.server.approvals().get(0).get("approved").getAsBoolean());
		// After a successful approval the screen reloads the site, seen as a GET for project 4.
		AppHarness.waitFor(() -> h.server.requests().contains("GET /api/projects/4"));

		a.findViewById(R.id.reject_button).performClick();
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.reject_successful)));
		// Index 1 is the reject, sent with approved false.
		assertFalse(h.server.approvals().get(1).get("approved").getAsBoolean());
	}

	@Test
	public void approvalMessageFollowsTheResultAndAFailureShowsNone() {
		HomeActivity a = open(h, 4);
		// The fragment is called directly, so each result type can be fed without the server.
		SiteDetailsFragment f = (SiteDetailsFragment) current(a);
		// An ApiResponse carrying an ApiError: idle() drains the main looper and still no snackbar
		// must be shown.
		f.onResponse(new ApiResponse(ApprovalTask.TAG, new ApiError("refused", 500)));
		AppHarness.idle();
		assertEquals("", snackbars(a));
		// A null result picks the generic success message, Boolean.FALSE picks the reject message;
		// together with the approve test, TRUE gives approve, FALSE reject and null the generic
		// one.
		f.onResponse(new ApiResponse(ApprovalTask.TAG, null));
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.operation_successful)));
		f.onResponse(new ApiResponse(ApprovalTask.TAG, Boolean.FALSE));
		// snackbars() joins every snackbar in the tree, so contains() still finds the newest text
		// while older snackbars are present.
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.reject_successful)));
	}

	@Test
	public void siteLinkOpensTheLinkAndManageOpensItsDestination() {
		HomeActivity a = open(h, 1);
		a.findViewById(R.id.site_link_button).performClick();
		// getNextStartedActivity returns the next intent the activity started, here the
		// ACTION_VIEW for the site's link.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/sites/gulshan-tower", view.getDataString());

		// The GPS request count is taken before leaving, so the count after coming back can be
		// compared with it.
		int updates = h.gpsRequests();
		a.findViewById(R.id.site_manage_button).performClick();
		AppHarness.idle();
		NavController nav = Navigation.findNavController(a, R.id.my_nav_host_fragment);
		assertEquals(R.id.dest_site_manage, nav.getCurrentDestination().getId());
		Bundle args = current(a).getArguments();
		// Manage is opened with TYPE 1 and the site's id as a long.
		assertEquals(1, args.getInt("TYPE"));
		assertEquals(1L, args.getLong("site_id"));
		// Back on the details, its new view's location client is the only one.
		nav.popBackStack();
		// Popping the back stack rebuilds the details view, and idle() lets it finish before the
		// count is compared.
		AppHarness.idle();
		// The count must match the one taken before manage was opened.
		assertEquals(updates, h.gpsRequests());
	}

	// helpers shared by the site tests

	/** Stores the server's sites as the site list's sync does. */
	static void sync(AppHarness h) {
		// A one-element array lets the lambda set the flag, since a captured local variable must
		// be effectively final.
		boolean[] done = {false};
		// The task is given the app's database, and its callback marks it done.
		new SiteSyncTask(h.app, r -> done[0] = true).execute(((DalveNoApplication) h.app).getDatabase());
		AppHarness.waitFor(() -> done[0]);
		// After the callback, written() waits for any writes queued on the executor by then.
		written();
	}

	/** Waits for the storage writes asked so far. */
	static void written() {
		// Waiting for an empty marker task counts as waiting for earlier writes only while the
		// executor runs tasks in the order they were submitted.
		java.util.concurrent.Future<?> marker = AppDatabase.getWriteExecutor().submit(() -> { });
		AppHarness.waitFor(marker::isDone);
	}

	/** HomeActivity opening a destination as a middleware hop. */
	static ActivityController<HomeActivity> hop(AppHarness h, int destination, Bundle args) {
		// AS_MIDDLEWARE makes HomeActivity open the MenuItem2's destination with these args, and
		// setup() drives the activity through create, start and resume.
		return Robolectric.buildActivity(HomeActivity.class, new Intent(h.app, HomeActivity.class)
				.putExtra(HomeActivity.AS_MIDDLEWARE, true)
				.putExtra(HomeActivity.MIDDLEWARE_BUNDLE, new MenuItem2("", 0, destination, args))).setup();
	}

	static HomeActivity open(AppHarness h, long siteId) {
		// Sync first, so the site row exists when the details read it.
		sync(h);
		return show(h, siteId);
	}

	static HomeActivity show(AppHarness h, long siteId) {
		return showing(h, siteId).get();
	}

	static ActivityController<HomeActivity> showing(AppHarness h, long siteId) {
		Bundle args = new Bundle();
		// The details read site_id as a long, so an int key would not be found.
		args.putLong("site_id", siteId);
		ActivityController<HomeActivity> controller = hop(h, R.id.dest_site_details, args);
		// The name text stays empty until the site is loaded, so a non-empty name marks the screen
		// as ready; a missing site makes this wait time out.
		AppHarness.waitFor(() -> text(controller.get(), R.id.name_text).length() > 0);
		return controller;
	}

	/** Only this feature flag on (the view model reads the flags when the screen opens). */
	static void flag(AppHarness h, String key) {
		// Call this before opening the screen; the map holds just one key, set to true.
		FeatureFlags.saveFlags(h.app, Collections.singletonMap(key, true));
	}

	static Fragment current(HomeActivity a) {
		// The nav host's primary navigation fragment is the destination on screen, for example
		// SiteDetailsFragment.
		return a.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)
				.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	static String text(HomeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A missing or dismissed dialog gives "", so the waitFor predicates can call equals on the
		// result without a null check.
		return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static void confirmDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
	}

	/** The texts of the snackbars shown, joined. */
	static String snackbars(HomeActivity a) {
		StringBuilder out = new StringBuilder();
		// Searches the whole decor view, so a snackbar attached anywhere in the window counts.
		find(a.getWindow().getDecorView(), R.id.snackbar_text, out);
		return out.toString();
	}

	static View snackbarAction(HomeActivity a) {
		// The builder is discarded because only the view is wanted; the result is null when no
		// snackbar action is in the tree.
		return find(a.getWindow().getDecorView(), R.id.snackbar_action, new StringBuilder());
	}

	/** The last view with this id in the tree; the texts of all of them go to out. */
	static View find(View view, int id, StringBuilder out) {
		View found = null;
		// Every match is cast to TextView, and each text is followed by '|': snackbars "A" and "B"
		// give "A|B|", and no snackbar gives "".
		if (view.getId() == id) {
			out.append(((TextView) view).getText()).append('|');
			found = view;
		}
		// The condition stops the loop at once for a view that is not a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View inner = find(((ViewGroup) view).getChildAt(i), id, out);
			// A match deeper or later in depth-first order replaces an earlier one, so the last
			// match wins.
			found = inner != null ? inner : found;
		}
		return found;
	}
}
