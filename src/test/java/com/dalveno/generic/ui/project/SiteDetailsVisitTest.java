/*
 * Robolectric tests of a visit started from site 1's details screen: refused check-ins, the server
 * check-in and the visit it stores, the check-in image screen handing its request back, and the
 * ways a visit ends, which are a server check-out, the visit summary, a discard, sending the whole
 * engagement, or storing it on the device for a worker. The tests reuse SiteDetailsTest's static
 * helpers to sync sites, open the screen and read toasts, dialogs and snackbars. The pending visit
 * is kept in the PREF_ENGAGEMENT preference as comma-separated fields: kind, site id, check-in
 * millis, longitude, latitude, guid and check-out time, which is "null" while the visit is open.
 * Tests seed that preference with visit() or EngagementUtil.saveEngagement and drop permissions
 * with revoke() before they open the screen.
 */
package com.dalveno.generic.ui.project;

import static com.dalveno.generic.ui.project.SiteDetailsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.work.WorkManager;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.visit.VisitAddActivity;
import com.dalveno.navanaWelding.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import app.AppHarness;
import checkin.CheckInViewModel;
import entity.Visit;
import helper.ActionPermissions;
import helper.EngagementPreferences;
import storage.OfflineStore;
import util.DateUtil;
import util.EngagementUtil;
import util.PreferenceUtil;

/** A visit at a site from its details screen: check-in, submit / check-out, the pending visit. */
@RunWith(RobolectricTestRunner.class)
public class SiteDetailsVisitTest {

	/**
	 * A new instance is made for each test, so each test has its own harness, stopped in tearDown.
	 */
	final AppHarness h = new AppHarness();

	@After
	public void tearDown() {
		// Runs after failing tests too.
		h.stop();
	}

	@Test
	public void checkInIsRefusedWithoutAFixOutOfRangeWithSummaryOrByTheServer() {
		// With the visit summary flag on, the allowed distance is enforced on check-in.
		flag(h, "VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT");
		HomeActivity a = open(h, 1);
		// No location has been set yet, so this first click finds no fix and only shows the
		// location validation toast.
		a.findViewById(R.id.check_in_button).performClick();
		assertEquals(a.getString(R.string.user_attendance_location_validation), toast());
		h.setLocation(FAR_LAT, NEAR_LNG);
		a.findViewById(R.id.check_in_button).performClick();
		// FAR_LAT is about 1 km north, past the 200 m allowed.
		assertEquals("You must be within 200 m of the place.", toast());

		h.setLocation(NEAR_LAT, NEAR_LNG);
		// Only the next check-in POST fails with a 500; the failure must show the dialog and store
		// no pending visit.
		h.server.failNext("/api/engagements/check-in", 500, "down");
		a.findViewById(R.id.check_in_button).performClick();
		AppHarness.waitFor(() -> dialogMessage().equals(a.getString(R.string.engagement_check_in_failed)));
		// null means the PREF_ENGAGEMENT preference holds nothing.
		assertNull(pending());
	}

	@Test
	public void checkInOpensTheVisitWithTheServersEngagementId() {
		HomeActivity a = open(h, 1);
		h.setLocation(NEAR_LAT, NEAR_LNG);
		a.findViewById(R.id.check_in_button).performClick();
		// The check-in is asynchronous, and the stored engagement id marks that it has finished.
		AppHarness.waitFor(() -> EngagementPreferences.getEngagementId(h.app) != null);
		assertEquals(1L, h.server.checkIns().get(0).get("projectId").getAsLong());
		// The stub server gives the first check-in the id 1001.
		assertEquals(1001L, (long) EngagementPreferences.getEngagementId(h.app));
		assertEquals(View.VISIBLE, a.findViewById(R.id.check_out_layout).getVisibility());
		List<String> fields = pending();
		// The fields are 0 kind, 1 site id, 3 longitude, 4 latitude and 6 check-out; longitude is
		// stored before latitude, and the open visit has "null" as its check-out.
		assertEquals(Arrays.asList("VISIT_FOR_PROJECT", "1", "90.4012", "23.7812", "null"),
				Arrays.asList(fields.get(0), fields.get(1), fields.get(3), fields.get(4), fields.get(6)));
		// Field 2 is the check-in time in milliseconds and must lie within 5 s of now.
		assertTrue(System.currentTimeMillis() - Long.parseLong(fields.get(2)) < 5000);
		Chronometer timer = a.findViewById(R.id.timer);
		assertEquals("00:00", timer.getText().toString());
		// Robolectric leaves the window GONE: show it so that the chronometer ticks
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Idling the main looper for 1.1 s advances the shown chronometer by one second, from
		// 00:00 to 00:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("00:01", timer.getText().toString());
	}

	@Test
	public void withACheckInImageRequiredTheCheckInScreenHandsTheRequestBack() {
		// With this flag, check-in goes to the check-in screen and sends nothing to the server
		// until the request is handed back.
		flag(h, "CHECK_IN_IMAGE_REQUIRED");
		HomeActivity a = open(h, 1);
		h.setLocation(NEAR_LAT, NEAR_LNG);
		a.findViewById(R.id.check_in_button).performClick();
		AppHarness.idle();
		assertEquals(R.id.dest_engagement_check_in, Navigation.findNavController(a, R.id.my_nav_host_fragment)
				.getCurrentDestination().getId());
		// The request reaches the check-in screen as a serialized argument holding the site id.
		EngagementCheckInRequestDto request = (EngagementCheckInRequestDto) current(a).getArguments()
				.getSerializable("ENGAGEMENT_CHECK_IN_REQUEST");
		assertEquals(1L, (long) request.getProjectId());
		assertTrue(h.server.checkIns().isEmpty());

		// The check-in screen hands its request back by setting it on the activity-scoped
		// CheckInViewModel; going back lets the details send it.
		new ViewModelProvider(a).get(CheckInViewModel.class).setCheckInRequest(request);
		a.onBackPressed();
		AppHarness.idle();
		// The check-out controls appear once the handed-back check-in has succeeded.
		AppHarness.waitFor(() -> a.findViewById(R.id.check_out_layout).getVisibility() == View.VISIBLE);
		// The server receives the same guid the handed-back request carried.
		assertEquals(request.getGuid(), h.server.checkIns().get(0).get("guid").getAsString());
	}

	@Test
	public void submitRecordsTheCheckOutTimeAndChecksOutOnTheServer() {
		HomeActivity a = open(h, 1);
		h.setLocation(NEAR_LAT, NEAR_LNG);
		a.findViewById(R.id.check_in_button).performClick();
		AppHarness.waitFor(() -> EngagementPreferences.getEngagementId(h.app) != null);
		// Submit writes the check-out time into field 6 before it asks for confirmation.
		a.findViewById(R.id.submit_button).performClick();
		assertNotEquals("null", pending().get(6));
		assertEquals(a.getString(R.string.engagement_add_submit_confirm), dialogMessage());
		confirmDialog();
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.submit_successful)));
		// The server's check-in record gains a checkOutTime.
		assertTrue(h.server.checkIns().get(0).get("checkOutTime") != null);
		assertNull(pending());
		// A successful check-out clears both the pending visit and the stored engagement id.
		assertNull(EngagementPreferences.getEngagementId(h.app));
		assertVisitEnded(a);
	}

	@Test
	public void submitWithoutAnEngagementIdShowsTheInvalidIdError() {
		// Without CREATE_PROJECT_ENGAGEMENT the screen offers no check-in, so the seeded visit
		// below has no engagement id.
		revoke("CREATE_PROJECT_ENGAGEMENT");
		// Seeds an open visit at site 1 but stores no engagement id.
		visit(1L, null);
		HomeActivity a = open(h, 1);
		h.setLocation(NEAR_LAT, NEAR_LNG);
		a.findViewById(R.id.submit_button).performClick();
		confirmDialog();
		// With no engagement id, confirming shows the invalid-id error and sends no check-out
		// request.
		assertEquals(a.getString(R.string.engagement_check_out_invalid_id), dialogMessage());
		assertTrue(h.server.requests().stream().noneMatch(r -> r.contains("check-out")));
	}

	@Test
	public void withVisitSummarySubmitOpensItAndOutOfRangeOffersTheDiscard() {
		flag(h, "VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT");
		visit(1L, null);
		sync(h);
		// showing() returns the controller, which the test needs later to pause and resume the
		// activity.
		ActivityController<HomeActivity> controller = showing(h, 1);
		HomeActivity a = controller.get();
		h.setLocation(NEAR_LAT, NEAR_LNG);
		a.findViewById(R.id.submit_button).performClick();
		// With the summary flag, submit opens VisitAddActivity with the kind and the site as a
		// Visit instead of checking out.
		Intent summary = shadowOf(a).getNextStartedActivity();
		assertEquals(VisitAddActivity.class.getName(), summary.getComponent().getClassName());
		assertEquals("VISIT_FOR_PROJECT", summary.getStringExtra("VISIT_FOR"));
		assertEquals(1L, (long) ((Visit) summary.getSerializableExtra("site")).getId());

		// back from the summary the finished visit is offered; out of range it is discarded
		controller.pause().resume();
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.snackbar_submit_visit)));
		// Now about 1 km away, so submit offers a discard instead of sending the visit.
		h.setLocation(FAR_LAT, NEAR_LNG);
		a.findViewById(R.id.submit_button).performClick();
		assertEquals(a.getString(R.string.visit_discard_confirm), dialogMessage());
		confirmDialog();
		assertNull(pending());
		assertVisitEnded(a);
		// Discarding also removes the offering snackbar.
		AppHarness.waitFor(() -> snackbars(a).isEmpty());
	}

	@Test
	public void aFinishedVisitIsSentAsBuiltFromItsPreferenceFields() {
		withoutServerCheckOut();
		// Check-in two minutes ago, check-out 90 500 ms later, which is 90.5 s and is sent as a
		// duration of 90.
		long base = System.currentTimeMillis() - 120000;
		// Arguments are kind, site id, check-in time, longitude 90.4011, latitude 23.7811, guid
		// and check-out time.
		EngagementUtil.saveEngagement(h.app, "VISIT_FOR_PROJECT", 1L, base, 90.4011, 23.7811, "guid-7", base + 90500);
		HomeActivity a = open(h, 1);
		h.setLocation(NEAR_LAT, NEAR_LNG);
		// A visit that already has a check-out time is offered in a snackbar as soon as the screen
		// opens with a fix.
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.snackbar_submit_visit)));
		snackbarAction(a).performClick();
		confirmDialog();
		AppHarness.waitFor(() -> !h.server.engagements().isEmpty());
		JsonObject sent = h.server.engagements().get(0);
		// Both times must match DateUtil.formatDateTime of the stored milliseconds, which is what
		// time() produces.
		assertEquals(time(base) + " " + time(base + 90500), sent.get("checkInTime").getAsString() + " " + sent.get("checkOutTime").getAsString());
		// The xid is the stored guid, the check-in latitude 23.7811 comes from the stored fields,
		// and the check-out latitude is the current fix, NEAR_LAT.
		assertEquals("guid-7 90 VISIT_FOR_PROJECT 1 23.7811 " + NEAR_LAT, sent.get("xid").getAsString() + " "
				+ sent.get("duration") + " " + sent.get("visitFor").getAsString() + " " + sent.getAsJsonObject("project").get("id")
				+ " " + sent.getAsJsonObject("checkInLocation").get("latitude") + " " + sent.getAsJsonObject("checkOutLocation").get("latitude"));
		// The pending visit is cleared only after the send, so the test waits for it.
		AppHarness.waitFor(() -> pending() == null);
		assertVisitEnded(a);
	}

	@Test
	public void withSaveEngagementTheVisitIsStoredAndTheWorkerScheduled() throws Exception {
		withoutServerCheckOut();
		// With SAVE_ENGAGEMENT the finished visit is kept on the device and work is queued instead
		// of being sent.
		flag(h, "SAVE_ENGAGEMENT");
		visit(1L, System.currentTimeMillis());
		HomeActivity a = open(h, 1);
		h.setLocation(NEAR_LAT, NEAR_LNG);
		AppHarness.waitFor(() -> snackbarAction(a) != null);
		snackbarAction(a).performClick();
		confirmDialog();
		assertNull(pending());
		// Exactly one work entry is queued under the unique name visit_add_worker.
		assertEquals(1, WorkManager.getInstance(h.app).getWorkInfosForUniqueWork("visit_add_worker").get().size());
		// The stored visit is written through the write executor, so the test waits for it before
		// reading OfflineStore.
		written();
		assertEquals("VISIT_FOR_PROJECT", new OfflineStore(h.app).getAll().get(0).getVisitFor());
		assertVisitEnded(a);
	}

	@Test
	public void aVisitAtAnotherSiteOffersToOpenIt() {
		// The open visit belongs to site 2 while site 1's details are shown.
		visit(2L, null);
		HomeActivity a = open(h, 1);
		AppHarness.waitFor(() -> snackbars(a).contains(a.getString(R.string.snackbar_visit_remaining)));
		// Submitting here only adds the check-out time: the visit's site and check-in position stay.
		h.setLocation(NEAR_LAT, 90.4015);
		a.findViewById(R.id.submit_button).performClick();
		List<String> fields = pending();
		assertEquals(Arrays.asList("2", "" + NEAR_LNG, "" + NEAR_LAT, "guid-1"),
				Arrays.asList(fields.get(1), fields.get(3), fields.get(4), fields.get(5)));
		assertNotEquals("null", fields.get(6));
		// The snackbar's action opens site 2, whose name is Banani Residency.
		snackbarAction(a).performClick();
		AppHarness.waitFor(() -> text(a, R.id.name_text).equals("Banani Residency"));
	}

	/** A project visit at the site, checked in two minutes ago. */
	private void visit(Long siteId, Long checkOut) {
		// Longitude is passed before latitude, the order of fields 3 and 4; a null check-out
		// leaves the visit open.
		EngagementUtil.saveEngagement(h.app, "VISIT_FOR_PROJECT", siteId, System.currentTimeMillis() - 120000,
				NEAR_LNG, NEAR_LAT, "guid-1", checkOut);
	}

	/** Without CREATE_VISIT the whole engagement is sent instead of a check-out. */
	private void withoutServerCheckOut() {
		revoke("CREATE_VISIT");
	}

	private void revoke(String permission) {
		// Reads the saved permission names, drops one and saves the rest back.
		Set<String> names = PreferenceUtil.getStringSet(h.app, "PREF_ACTION_PERMISSIONS");
		names.remove(permission);
		ActionPermissions.savePermissions(h.app, names);
	}

	/** The visit has ended: check-in controls back, the timer stopped. */
	private static void assertVisitEnded(HomeActivity a) {
		// isShown also needs every ancestor to be visible, so a hidden parent fails the check.
		assertTrue(a.findViewById(R.id.check_in_layout).isShown() && !a.findViewById(R.id.check_out_layout).isShown());
		// Reads Chronometer's private mStarted field through reflection; false means the timer is
		// stopped.
		assertFalse(ReflectionHelpers.<Boolean>getField(a.findViewById(R.id.timer), "mStarted"));
	}

	private static String time(long millis) {
		// Formats the milliseconds the way the sent times are formatted, so the strings can be
		// compared.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return DateUtil.formatDateTime(calendar);
	}

	private List<String> pending() {
		String value = PreferenceUtil.getString(h.app, "PREF_ENGAGEMENT", null);
		// Splitting on ',' returns each stored field as text, including "null" for a missing
		// check-out.
		return value == null ? null : Arrays.asList(value.split(","));
	}
}
