/*
 * Reads project sites one at a time, as a count, or as a filtered sorted list, and updates visit
 * dates in place. LiveData methods run on Room's executor. findById is blocking and must run off
 * the main thread.
 */
package com.dalveno.generic.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.Visit;

/**
 * Queries of the stored project sites (table visit).
 */
@Dao
public interface VisitDao {

	/**
	 * Emits null while no row has the id.
	 */
	@Query("SELECT * FROM visit WHERE id = :id")
	LiveData<Visit> getById(Long id);

	/**
	 * Blocking form of getById, and null when no row has the id.
	 */
	@Query("SELECT * FROM visit WHERE id = :id")
	Visit findById(Long id);

	/**
	 * Emits null when no row has the id or its address is null.
	 */
	@Query("SELECT address FROM visit WHERE id = :id")
	LiveData<String> getAddress(Long id);

	/**
	 * Emits again whenever the visit table changes.
	 */
	@Query("SELECT COUNT(*) FROM visit")
	LiveData<Integer> getCount();

	/**
	 * A null argument leaves that part of the filter out.
	 */
	@Query("SELECT * FROM visit"
			+ " WHERE (:approvalStatus IS NULL OR approvalStatus = :approvalStatus)"
			+ " AND (:siteTypeId IS NULL OR siteTypeId = :siteTypeId)"
			+ " AND (:regionId IS NULL OR regionId = :regionId)"
			+ " AND (:categoryId IS NULL OR categoryId = :categoryId)"
			+ " AND (:projectId IS NULL OR projectId = :projectId)"
			+ " ORDER BY name COLLATE NOCASE")
	LiveData<List<Visit>> getVisits(String approvalStatus, Long siteTypeId, Long regionId,
			Long categoryId, Long projectId);

	/**
	 * Sets both dates on every row of the project. A null argument clears its column.
	 */
	@Query("UPDATE visit SET visitDate = :startDate, visitEndDate = :endDate WHERE projectId = :projectId")
	void updateDates(Long projectId, String startDate, String endDate);

	/**
	 * Keeps a later stored date, so an older server date does not undo a visit made here.
	 */
	@Query("UPDATE visit SET visitDate = :visitDate WHERE projectId = :projectId"
			+ " AND (visitDate IS NULL OR visitDate < :visitDate)")
	void updateVisitDate(Long projectId, String visitDate);

	/**
	 * Every site in the market gets the same day.
	 */
	@Query("UPDATE visit SET visitOrderDate = :day WHERE marketId = :marketId")
	void updateVisitOrderDate(Long marketId, String day);

	/**
	 * Rows already stored under the same primary key are overwritten.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<Visit> visits);

	/**
	 * Empties the table. insertAll can then refill it.
	 */
	@Query("DELETE FROM visit")
	void deleteAll();
}
