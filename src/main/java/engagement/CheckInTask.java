/*
 * Sends a check-in to EngagementService.checkIn through ServerCall, expecting a
 * BaseMicroServiceAddResponse. One constructor takes a TaskCallback and the other a
 * ResponseListener, and both pass the same name because TAG equals ACTION.
 */
package engagement;

import android.content.Context;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ResponseListener;
import network.ServerCall;
import task.TaskCallback;

/**
 * Check-in: opens an engagement on the server; the reply's data.id is the engagement id.
 */
public class CheckInTask extends ServerCall<BaseMicroServiceAddResponse> {
	public static final String ACTION = "CheckInTask";
	public static final String TAG = ACTION;

	public CheckInTask(Context context, TaskCallback callback) {
		super(context, ACTION, callback);
	}

	public CheckInTask(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	/**
	 * Each call sends a fresh request with the given DTO.
	 */
	public void execute(EngagementCheckInRequestDto request) {
		send(EngagementService.class, service -> service.checkIn(request));
	}
}
