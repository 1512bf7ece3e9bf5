package com.dalveno.generic;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.dalveno.generic.database.AppDatabase;
import com.squareup.picasso.Picasso;

/**
 * The application: keeps the one Room database, initialises WorkManager on demand (as its
 * Configuration.Provider; the manifest declares no androidx.startup provider) and sets Picasso's
 * singleton, whose own provider is not declared either.
 */
public class DalveNoApplication extends Application implements Configuration.Provider {
	private static DalveNoApplication instance;

	private AppDatabase database;

	public static DalveNoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).build());
		} catch (IllegalStateException alreadySet) {
			// A second application in the same process (e.g. the next test) keeps the first one.
		}
	}

	public synchronized AppDatabase getDatabase() {
		if (database == null) {
			database = AppDatabase.build(this);
		}
		return database;
	}

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
	}
}
