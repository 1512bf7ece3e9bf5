/*
 * Sends one engagement through ServerCall; the listener receives an ApiResponse tagged with TAG
 * that holds the BaseMicroServiceAddResponse, or an ApiError when the call fails or the body
 * carries an error status.
 */
package l3;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ResponseListener;
import network.ServerCall;

/**
 * Engagement add from the distributor list: sends a finished visit.
 */
public class SubmitEngagementRequest extends ServerCall<BaseMicroServiceAddResponse> {
	public static final String TAG = "SubmitEngagementRequest";

	public SubmitEngagementRequest(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	public void submit(EngagementDTO engagement) {
		send(EngagementService.class, service -> service.addEngagement(engagement));
	}
}
