package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;
import com.dalveno.navanaWelding.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.AppHarness;
import checkinusecase.CheckInUseCase;
import checkinusecase.CheckOutUseCase;
import engagement.CheckInTask;
import j3.DistributorListRequest;
import k2.UpdateError;
import k2.UpdateResult;
import o5.SiteSubmitTask;
import task.TaskCallback;
import task.TaskError;
import util.PreferenceUtil;

/**
 * The base server call as the screens use it: failures reach each listener family as its error
 * type on the main thread, and a stale token is renewed and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallTest {

	private final AppHarness harness = new AppHarness();
	private final List<Object> replies = new ArrayList<>();

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void failedCallsReachTheListenerAsItsErrorType() {
		// HTTP error with the server's message, to a task callback; the progress dialog shows meanwhile.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		harness.server.failNext("/api/engagements/check-in", 500, "Check-in is closed");
		new CheckInTask(activity, (TaskCallback) result -> reply(result.getResult())).execute(checkIn());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertError(TaskError.class, 500, "Check-in is closed");
		assertFalse(progress.isShowing());

		// The server's own refusal (unknown engagement), to a use case listener.
		EngagementCheckOutRequestDto checkOut = new EngagementCheckOutRequestDto();
		checkOut.setEngagementId(999L);
		new CheckOutUseCase(harness.app, result -> reply(result.getData())).execute(checkOut);
		assertError(ErrorData.class, 404, "Engagement not found");

		// An error without a message gets the generic text; an update listener gets FAILED.
		harness.server.failNext("/api/projects/1/location-image", 400, "");
		ProjectDTO site = new ProjectDTO();
		site.setId(1L);
		new SiteSubmitTask(harness.app, result -> reply(result)).submit(site);
		AppHarness.waitFor(() -> !replies.isEmpty());
		UpdateResult update = (UpdateResult) replies.remove(0);
		assertEquals(SiteSubmitTask.STATUS_FAILED, update.getStatus());
		reply(update.getData());
		assertError(UpdateError.class, 400, harness.app.getString(R.string.common_internal_server_error));

		// No connection, to a response listener.
		harness.stop();
		new DistributorListRequest(harness.app, response -> reply(response.getData())).fetch();
		assertError(ApiError.class, 0, harness.app.getString(R.string.common_network_error_message));
	}

	@Test
	public void staleTokenIsRefreshedAndStored() {
		harness.server.expireToken();
		new DistributorListRequest(harness.app, response -> reply(response.getData())).fetch();
		assertError(ApiError.class, 401, harness.app.getString(R.string.common_refresh_token_updated));
		AppHarness.waitFor(() -> "token-2".equals(storedToken()));
		assertEquals("refresh-2", PreferenceUtil.getString(harness.app, PreferenceUtil.KEY_REFRESH_TOKEN, null));
		new DistributorListRequest(harness.app, response -> reply(response.getData())).fetch();
		AppHarness.waitFor(() -> !replies.isEmpty());
		assertTrue(replies.remove(0) instanceof List);

		// The same when the server reports the stale token in a 200 reply's body.
		harness.server.setTokenErrorInBody(true);
		harness.server.expireToken();
		new CheckInUseCase(harness.app, result -> reply(result.getData())).execute(checkIn());
		assertError(ErrorData.class, 401, harness.app.getString(R.string.common_refresh_token_updated));
		AppHarness.waitFor(() -> "token-3".equals(storedToken()));
		new CheckInUseCase(harness.app, result -> reply(result.getData())).execute(checkIn());
		AppHarness.waitFor(() -> !replies.isEmpty());
		assertEquals(Long.valueOf(1001), ((BaseMicroServiceAddResponse) replies.remove(0)).getData().getId());
	}

	/** Keeps a reply only when it arrives on the main thread. */
	private void reply(Object data) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			replies.add(data);
		}
	}

	private String storedToken() {
		return PreferenceUtil.getString(harness.app, PreferenceUtil.KEY_ACCESS_TOKEN, null);
	}

	private static EngagementCheckInRequestDto checkIn() {
		EngagementCheckInRequestDto request = new EngagementCheckInRequestDto();
		request.setDistributorId(1L);
		request.setLatitude(AppHarness.LATITUDE);
		request.setLongitude(AppHarness.LONGITUDE);
		return request;
	}

	/** Waits for the one reply and checks it is the error type with this code and message. */
	private void assertError(Class<? extends ApiError> type, int code, String message) {
		AppHarness.waitFor(() -> !replies.isEmpty());
		Object reply = replies.remove(0);
		assertEquals(type, reply.getClass());
		assertEquals(code, ((ApiError) reply).getCode());
		assertEquals(message, ((ApiError) reply).getMessage());
		assertTrue(replies.isEmpty());
	}
}
