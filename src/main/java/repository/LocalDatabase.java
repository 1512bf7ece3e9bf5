package repository;

import androidx.lifecycle.LiveData;

import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.database.KeyValueDao;

import entity.WorkScheduleRecord;

/**
 * Key/value records kept in the database, such as today's work schedule under
 * WORK_SCHEDULE_OF_TODAY_DATE_AND_TIME.
 */
public class LocalDatabase {

	private static LocalDatabase instance;

	private final AppDatabase database;
	private final KeyValueDao keyValueDao;

	private LocalDatabase(AppDatabase database) {
		this.database = database;
		this.keyValueDao = database.keyValueDao();
	}

	/**
	 * One instance per database; a different database (a test's) gets a new one.
	 */
	public static synchronized LocalDatabase getInstance(AppDatabase database) {
		if (instance == null || instance.database != database) {
			instance = new LocalDatabase(database);
		}
		return instance;
	}

	/**
	 * Emits null while no record has the key.
	 */
	public LiveData<WorkScheduleRecord> getByKey(String key) {
		return keyValueDao.getByKey(key);
	}

	/**
	 * Inserts or replaces the record, in the background.
	 */
	public void save(String key, String value) {
		WorkScheduleRecord record = new WorkScheduleRecord();
		record.setKey(key);
		record.setValue(value);
		AppDatabase.getWriteExecutor().execute(() -> keyValueDao.insert(record));
	}
}
