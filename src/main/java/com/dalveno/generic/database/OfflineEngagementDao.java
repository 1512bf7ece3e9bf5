/*
 * Keeps engagements waiting for VisitWorker. They are inserted, read in id order, and then deleted
 * one by one.
 */
package com.dalveno.generic.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import offline.OfflineEngagement;

/**
 * Queries of the engagements saved for VisitWorker (table offline_engagement).
 */
@Dao
public interface OfflineEngagementDao {

	/**
	 * Uses Room's default conflict rule, so inserting an id that is already stored throws.
	 */
	@Insert
	void insert(OfflineEngagement engagement);

	/**
	 * Blocking; rows come back in insertion id order.
	 */
	@Query("SELECT * FROM offline_engagement ORDER BY id")
	List<OfflineEngagement> getAll();

	/**
	 * Room matches the row to delete by the entity's primary key.
	 */
	@Delete
	void delete(OfflineEngagement engagement);
}
