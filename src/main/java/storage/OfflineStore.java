package storage;

import android.content.Context;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.database.OfflineEngagementDao;

import java.util.List;

import offline.OfflineEngagement;

/**
 * Engagements saved on the device for VisitWorker, which reads them all, sends each one and deletes
 * the ones sent. The screens save on the main thread, so save runs in the background; getAll and
 * delete run on the same background thread and are waited for, so getAll sees every earlier save.
 */
public class OfflineStore {

	private final OfflineEngagementDao dao;

	/**
	 * Uses the application's database.
	 */
	public OfflineStore(Context context) {
		AppDatabase database = ((DalveNoApplication) context.getApplicationContext()).getDatabase();
		this.dao = database.offlineEngagementDao();
	}

	public void save(OfflineEngagement engagement) {
		AppDatabase.getWriteExecutor().execute(() -> dao.insert(engagement));
	}

	/**
	 * Oldest first.
	 */
	public List<OfflineEngagement> getAll() {
		return AppDatabase.callAfterWrites(dao::getAll);
	}

	public void delete(OfflineEngagement engagement) {
		AppDatabase.callAfterWrites(() -> {
			dao.delete(engagement);
			return null;
		});
	}
}
