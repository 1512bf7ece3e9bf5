/*
 * Reads distributors as LiveData or as a blocking lookup, writes them in bulk, and updates the
 * last-visit columns in place.
 */
package com.dalveno.generic.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.Distributor;

/**
 * Queries of the stored distributors (table distributor).
 */
@Dao
public interface DistributorDao {

	/**
	 * Observable form: emits null while no row has the id, and emits again on each change to the
	 * table.
	 */
	@Query("SELECT * FROM distributor WHERE id = :id")
	LiveData<Distributor> getById(Long id);

	/**
	 * Blocking form of the same query. Callers must be off the main thread.
	 */
	@Query("SELECT * FROM distributor WHERE id = :id")
	Distributor findById(Long id);

	/**
	 * NOCASE sorts names without regard to letter case.
	 */
	@Query("SELECT * FROM distributor ORDER BY name COLLATE NOCASE")
	LiveData<List<Distributor>> getAll();

	/**
	 * An empty ids list matches no rows.
	 */
	@Query("SELECT * FROM distributor WHERE id IN (:ids) ORDER BY name COLLATE NOCASE")
	LiveData<List<Distributor>> getByIds(List<Long> ids);

	/**
	 * All three columns are overwritten, so a null argument clears its column.
	 */
	@Query("UPDATE distributor SET lastVisitDate = :visitDate, lastOrderDate = :orderDate,"
			+ " lastOrderAmount = :orderAmount WHERE id = :id")
	void updateLastVisitAndOrder(Long id, String visitDate, String orderDate, Double orderAmount);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<Distributor> distributors);

	/**
	 * Empties the table. insertAll can then refill it.
	 */
	@Query("DELETE FROM distributor")
	void deleteAll();
}
