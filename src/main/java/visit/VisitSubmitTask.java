/*
 * Sends one finished visit through EngagementService.addEngagement, reporting to a TaskCallback.
 * It makes the same call as SubmitEngagementTask, which reports to a ResponseListener.
 */
package visit;

import android.content.Context;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;

import api.EngagementService;
import network.ServerCall;
import task.TaskCallback;

/**
 * Engagement add from the site list: sends a finished visit.
 */
public class VisitSubmitTask extends ServerCall<BaseMicroServiceAddResponse> {
	/**
	 * Passed to the superclass as the action name, with the callback.
	 */
	public static final String ACTION = "VisitSubmitTask";

	public VisitSubmitTask(Context context, TaskCallback callback) {
		super(context, ACTION, callback);
	}

	/**
	 * Builds the addEngagement call from the given engagement inside the lambda passed to send.
	 */
	public void execute(EngagementDTO engagement) {
		send(EngagementService.class, service -> service.addEngagement(engagement));
	}
}
