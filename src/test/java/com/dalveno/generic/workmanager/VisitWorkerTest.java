/*
 * Runs VisitWorker.doWork directly against the harness server with two engagements in
 * OfflineStore. One is written as a raw OfflineEngagement record; the other is built and saved
 * through GeoUtils, and setup checks that both are stored. The tests then check the worker's
 * result and what is left in the store: success and an empty store when both posts go through,
 * retry with both kept when the server is stopped, and retry with only the refused record kept
 * when one post fails.
 */
package com.dalveno.generic.workmanager;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.EngagementDTO;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.AppHarness;
import entity.Visit;
import enums.VisitFor;
import offline.OfflineEngagement;
import storage.OfflineStore;
import util.DateUtil;
import util.GeoUtils;

/**
 * VisitWorker on two engagements stored offline as the screens store them: a distributor visit
 * (DistributorListFragment's record) and a site visit (GeoUtils.saveEngagementLocally).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitWorkerTest {

	/**
	 * A new harness per test; its app is the Context for the store, GeoUtils and the worker.
	 */
	private final AppHarness harness = new AppHarness();
	private OfflineStore store;

	@Before
	public void storeTwoEngagements() {
		// The store reads the same offline records the worker drains, so its counts show what the
		// worker deleted.
		store = new OfflineStore(harness.app);
		EngagementDTO distributorVisit = new EngagementDTO();
		DistributorDTO distributor = new DistributorDTO();
		distributor.setId(2L);
		distributorVisit.setDistributor(distributor);
		// The xid is what the test later matches among the posted engagements.
		distributorVisit.setXid("guid-d");
		distributorVisit.setCheckInTime(DateUtil.formatDateTime(Calendar.getInstance()));
		distributorVisit.setCheckOutTime(DateUtil.formatDateTime(Calendar.getInstance()));
		OfflineEngagement record = new OfflineEngagement();
		record.setJson(new Gson().toJson(distributorVisit));
		// visitFor is stored beside the JSON, and the posted body's visitFor field is expected to
		// carry this name.
		record.setVisitFor(VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
		record.setRequestCode(3L);
		store.save(record);

		Visit site = new Visit();
		site.setId(2L);
		site.setProjectId(2L);
		long now = System.currentTimeMillis();
		// The pending-visit fields in the stored order: type, project id, timer base 90000 ms (90
		// seconds) before now, longitude, latitude, guid and check-out time.
		List<String> pending = Arrays.asList(VisitFor.VISIT_FOR_PROJECT.getName(), "2",
				String.valueOf(now - 90000), "90.407", "23.7806", "guid-p", String.valueOf(now));
		GeoUtils.saveEngagementLocally(harness.app,
				GeoUtils.buildEngagement(harness.app, site, pending, AppHarness.LATITUDE, AppHarness.LONGITUDE), now);
		// Both write paths must end in the same store, or the counts in the tests would be wrong.
		assertEquals(2, store.getAll().size());
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void sendsBothStoredEngagementsAndDeletesThem() {
		// The expected order puts the distributor record, saved first, before the site visit.
		assertEquals(ListenableWorker.Result.success(), runWorker());
		List<String> sent = new ArrayList<>();
		for (JsonObject engagement : harness.server.engagements()) {
			sent.add(engagement.get("visitFor").getAsString() + " " + engagement.get("xid").getAsString());
		}
		assertEquals(Arrays.asList("VISIT_FOR_DISTRIBUTOR guid-d", "VISIT_FOR_PROJECT guid-p"), sent);
		assertEquals(0, store.getAll().size());
	}

	@Test
	public void keepsBothAndAsksToRetryWhileTheServerIsDown() {
		// With the server stopped every post fails to connect; the worker asks for a retry and
		// deletes nothing.
		harness.stop();
		assertEquals(ListenableWorker.Result.retry(), runWorker());
		assertEquals(2, store.getAll().size());
	}

	@Test
	public void keepsOnlyTheOneTheServerRefused() {
		// Only the next post to /api/engagements fails with 500; that is the distributor record,
		// so the site visit is accepted and recorded, and only the refused record stays stored.
		harness.server.failNext("/api/engagements", 500, "Try later");
		assertEquals(ListenableWorker.Result.retry(), runWorker());
		assertEquals(1, harness.server.engagements().size());
		List<OfflineEngagement> left = store.getAll();
		assertEquals(1, left.size());
		assertEquals(VisitFor.VISIT_FOR_DISTRIBUTOR.getName(), left.get(0).getVisitFor());
	}

	private ListenableWorker.Result runWorker() {
		// doWork is called on the test thread, with no WorkManager scheduling; the other arguments
		// are empty input data, no tags and zero counts.
		WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
				new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
		return new VisitWorker(harness.app, params).doWork();
	}
}
