/*
 * Sends the check-out DTO through EngagementService using ServerCall's send, and the reply goes to
 * the listener given at construction.
 */
package r3;

import android.content.Context;

import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ResponseListener;
import network.ServerCall;

/**
 * Check-out from the distributor list: closes the open engagement.
 */
public class CheckOutRequest extends ServerCall<BaseMicroServiceAddResponse> {
	public static final String TAG = "CheckOutRequest";

	public CheckOutRequest(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	/**
	 * The lambda captures the request and calls checkOut on the service instance that send
	 * supplies.
	 */
	public void submit(EngagementCheckOutRequestDto request) {
		send(EngagementService.class, service -> service.checkOut(request));
	}
}
