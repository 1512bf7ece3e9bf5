package com.dalveno.generic.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import entity.Category;
import entity.Customer;
import entity.Distributor;
import entity.OrderItem;
import entity.Region;
import entity.SiteType;
import entity.Visit;
import entity.WorkScheduleRecord;
import offline.OfflineEngagement;

/**
 * The app's Room database. The application keeps one instance (DalveNoApplication.getDatabase());
 * the repositories reach the tables through it. Room refuses queries on the main thread: LiveData
 * queries run on Room's own executor, and every write goes to one background thread
 * (getWriteExecutor). The few lookups that screens make synchronously run on that same thread and
 * are waited for, so they also see every write made before them.
 */
@Database(entities = {Visit.class, Distributor.class, OrderItem.class, WorkScheduleRecord.class,
		Category.class, Region.class, SiteType.class, Customer.class, OfflineEngagement.class},
		version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

	private static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor();

	public abstract VisitDao visitDao();

	public abstract DistributorDao distributorDao();

	public abstract CustomerDao customerDao();

	public abstract ActivityDao activityDao();

	public abstract KeyValueDao keyValueDao();

	public abstract SiteFilterDao siteFilterDao();

	public abstract OfflineEngagementDao offlineEngagementDao();

	public static AppDatabase build(Context context) {
		return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "dalveno.db")
				.build();
	}

	public static ExecutorService getWriteExecutor() {
		return WRITE_EXECUTOR;
	}

	/**
	 * Runs the lookup on the write thread after the writes queued before it, and waits for it. An
	 * interrupted wait gives null.
	 */
	public static <T> T callAfterWrites(Callable<T> lookup) {
		try {
			return WRITE_EXECUTOR.submit(lookup).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		}
	}
}
