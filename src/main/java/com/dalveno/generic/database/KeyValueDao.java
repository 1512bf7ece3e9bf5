/*
 * Stores WorkScheduleRecord rows under a string key and lets callers observe one key.
 */
package com.dalveno.generic.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.WorkScheduleRecord;

/**
 * Queries of the stored key/value records (table key_value_record).
 */
@Dao
public interface KeyValueDao {

	/**
	 * Emits null until a record with the key exists, and emits again when it changes.
	 */
	@Query("SELECT * FROM key_value_record WHERE record_key = :key")
	LiveData<WorkScheduleRecord> getByKey(String key);

	/**
	 * An insert that clashes with a stored key replaces that row.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert(WorkScheduleRecord record);
}
