package sync;

import android.content.Context;

import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.dto.ProjectDTO;

import java.util.List;

import api.ProjectService;
import network.ServerCall;
import repository.VisitRepository;
import task.TaskCallback;

/**
 * Project list: fetches the user's projects and stores them in the given database; the result is
 * the list.
 */
public class SiteSyncTask extends ServerCall<List<ProjectDTO>> {
	public static final String ACTION = "SiteSyncTask";
	private AppDatabase database;

	public SiteSyncTask(Context context, TaskCallback callback) {
		super(context, ACTION, callback);
		// The site list shows its own progress dialog for the sync.
		setShowProgress(false);
	}

	public void execute(AppDatabase database) {
		this.database = database;
		send(ProjectService.class, ProjectService::getProjects);
	}

	@Override
	protected Object toData(List<ProjectDTO> projects) {
		VisitRepository.getInstance(database).saveProjects(projects);
		return projects;
	}
}
