/*
 * Wraps one server call that fetches, for one market, each project's last visit and order. The
 * request is built by the caller and passed through unchanged to
 * ProjectService.getLastVisitOrders.
 */
package visit;

import android.content.Context;

import com.dalveno.generic.dto.ProjectLastVisitOrderRequest;
import com.dalveno.generic.response.ProjectLastVisitOrderResponseData;

import api.ProjectService;
import network.ServerCall;
import task.TaskCallback;

/**
 * Project last visit: last visit and order per project of one market.
 */
public class LastVisitOrderTask extends ServerCall<ProjectLastVisitOrderResponseData> {
	/**
	 * Passed to the superclass as the action name, together with the callback.
	 */
	public static final String ACTION = "LastVisitOrderTask";

	public LastVisitOrderTask(Context context, TaskCallback callback) {
		super(context, ACTION, callback);
	}

	/**
	 * The call goes through send with the service class and a lambda that builds the call from the
	 * given request.
	 */
	public void execute(ProjectLastVisitOrderRequest request) {
		send(ProjectService.class, service -> service.getLastVisitOrders(request));
	}
}
