package r3;

import android.content.Context;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ResponseListener;
import network.ServerCall;

/**
 * Check-in from the distributor list: opens an engagement; the reply's data.id is its id.
 */
public class CheckInRequest extends ServerCall<BaseMicroServiceAddResponse> {
	public static final String TAG = "CheckInRequest";

	public CheckInRequest(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	public void submit(EngagementCheckInRequestDto request) {
		send(EngagementService.class, service -> service.checkIn(request));
	}
}
