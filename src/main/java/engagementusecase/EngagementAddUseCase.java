/*
 * Posts one EngagementDTO to EngagementService.addEngagement through ServerCall, expecting a
 * BaseMicroServiceAddResponse; the UseCaseListener passed in goes to ServerCall.
 */
package engagementusecase;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ServerCall;
import network.UseCaseListener;

/**
 * Engagement add from the distributor details: sends a finished visit.
 */
public class EngagementAddUseCase extends ServerCall<BaseMicroServiceAddResponse> {
	public static final String TAG = "EngagementAddUseCase";

	public EngagementAddUseCase(Context context, UseCaseListener listener) {
		super(context, TAG, listener);
	}

	/**
	 * Every call sends the given engagement as a new request.
	 */
	public void execute(EngagementDTO engagement) {
		send(EngagementService.class, service -> service.addEngagement(engagement));
	}
}
