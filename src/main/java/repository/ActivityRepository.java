package repository;

import androidx.lifecycle.LiveData;

import com.dalveno.generic.database.ActivityDao;
import com.dalveno.generic.database.AppDatabase;

import java.util.List;

import entity.OrderItem;

/**
 * The engagement activities stored at sign-in, with their allowed distances.
 */
public class ActivityRepository {

	private static ActivityRepository instance;

	private final AppDatabase database;
	private final ActivityDao activityDao;

	private ActivityRepository(AppDatabase database) {
		this.database = database;
		this.activityDao = database.activityDao();
	}

	/**
	 * One repository per database; a different database (a test's) gets a new one.
	 */
	public static synchronized ActivityRepository getInstance(AppDatabase database) {
		if (instance == null || instance.database != database) {
			instance = new ActivityRepository(database);
		}
		return instance;
	}

	public LiveData<List<OrderItem>> getAll() {
		return activityDao.getAll();
	}

	/**
	 * Inserts or replaces the activities, in the background.
	 */
	public void saveAll(List<OrderItem> items) {
		AppDatabase.getWriteExecutor().execute(() -> activityDao.insertAll(items));
	}
}
