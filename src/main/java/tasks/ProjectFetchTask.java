/*
 * Fetches one project by id: execute passes ProjectService's getProject call to the inherited
 * send, with the tag ProjectFetchTask and the constructor's listener.
 */
package tasks;

import android.content.Context;

import com.dalveno.generic.dto.ProjectDTO;

import api.ProjectService;
import network.ResponseListener;
import network.ServerCall;

/**
 * One project: fetches a project (ProjectDTO) by id.
 */
public class ProjectFetchTask extends ServerCall<ProjectDTO> {
	public static final String TAG = "ProjectFetchTask";

	public ProjectFetchTask(Context context, ResponseListener listener) {
		super(context, TAG, listener);
	}

	public void execute(Long projectId) {
		// A null id is passed on unchecked.
		send(ProjectService.class, service -> service.getProject(projectId));
	}
}
