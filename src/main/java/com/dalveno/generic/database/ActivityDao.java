/*
 * Reads and writes the engagement activity rows. Reads are observed through LiveData, and writes
 * replace rows that already exist.
 */
package com.dalveno.generic.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.OrderItem;

/**
 * Queries of the stored engagement activities (table order_item).
 */
@Dao
public interface ActivityDao {

	/**
	 * The LiveData emits the whole list again whenever order_item changes.
	 */
	@Query("SELECT * FROM order_item ORDER BY id")
	LiveData<List<OrderItem>> getAll();

	/**
	 * A row whose primary key is already stored overwrites it.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<OrderItem> items);
}
