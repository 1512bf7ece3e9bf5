package checkinusecase;

import android.content.Context;

import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ServerCall;
import network.UseCaseListener;

/**
 * Check-in from the distributor details: opens an engagement; the reply's data.id is its id.
 */
public class CheckInUseCase extends ServerCall<BaseMicroServiceAddResponse> {
	public static final String TAG = "CheckInUseCase";

	public CheckInUseCase(Context context, UseCaseListener listener) {
		super(context, TAG, listener);
	}

	public void execute(EngagementCheckInRequestDto request) {
		send(EngagementService.class, service -> service.checkIn(request));
	}
}
