/*
 * Sends one finished visit as an engagement through EngagementService.addEngagement, reporting to
 * a ResponseListener. Otherwise it matches VisitSubmitTask, which reports to a TaskCallback
 * instead.
 */
package visit;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ResponseListener;
import network.ServerCall;

/**
 * Engagement add from the site details: sends a finished visit.
 */
public class SubmitEngagementTask extends ServerCall<BaseMicroServiceAddResponse> {
	/**
	 * Given to the superclass as the call's name, along with the listener.
	 */
	public static final String TAG = "SubmitEngagementTask";

	public SubmitEngagementTask(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	/**
	 * The engagement is handed unchanged to addEngagement inside the lambda that send receives.
	 */
	public void execute(EngagementDTO engagement) {
		send(EngagementService.class, service -> service.addEngagement(engagement));
	}
}
