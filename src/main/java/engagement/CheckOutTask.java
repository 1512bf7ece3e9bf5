/*
 * Sends a check-out to EngagementService.checkOut through ServerCall with a
 * BaseMicroServiceAddResponse reply. Either a TaskCallback or a ResponseListener may receive it,
 * and both constructors use one name because TAG is ACTION.
 */
package engagement;

import android.content.Context;

import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ResponseListener;
import network.ServerCall;
import task.TaskCallback;

/**
 * Check-out: closes the engagement a check-in opened.
 */
public class CheckOutTask extends ServerCall<BaseMicroServiceAddResponse> {
	public static final String ACTION = "CheckOutTask";
	public static final String TAG = ACTION;

	public CheckOutTask(Context context, TaskCallback callback) {
		super(context, ACTION, callback);
	}

	public CheckOutTask(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	/**
	 * The request DTO goes to the service as passed.
	 */
	public void execute(EngagementCheckOutRequestDto request) {
		send(EngagementService.class, service -> service.checkOut(request));
	}
}
