package tasks;

import android.content.Context;

import com.dalveno.generic.response.BaseResponse;

import api.ProjectService;
import network.ResponseListener;
import network.ServerCall;

/**
 * Approval: approves (true) or rejects (false) a project; the result data is the Boolean asked.
 */
public class ApprovalTask extends ServerCall<BaseResponse> {
	public static final String TAG = "ApprovalTask";
	private Boolean approve;

	public ApprovalTask(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	public void execute(Long projectId, Boolean approve) {
		this.approve = approve;
		send(ProjectService.class, service -> service.setApproval(projectId, approve));
	}

	@Override
	protected Object toData(BaseResponse response) {
		return approve;
	}
}
