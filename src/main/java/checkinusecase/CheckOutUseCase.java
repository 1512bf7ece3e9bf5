/*
 * Wraps the check-out request in a ServerCall. The subclass only supplies the tag and which
 * EngagementService call to make, and ServerCall does the sending.
 */
package checkinusecase;

import android.content.Context;

import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ServerCall;
import network.UseCaseListener;

/**
 * Check-out from the distributor details: closes the open engagement.
 */
public class CheckOutUseCase extends ServerCall<BaseMicroServiceAddResponse> {
	/**
	 * Passed to ServerCall along with the listener.
	 */
	public static final String TAG = "CheckOutUseCase";

	public CheckOutUseCase(Context context, UseCaseListener listener) {
		super(context, TAG, listener);
	}

	/**
	 * The lambda receives the service and returns the checkOut Call built from the request.
	 */
	public void execute(EngagementCheckOutRequestDto request) {
		send(EngagementService.class, service -> service.checkOut(request));
	}
}
