/*
 * Gives a blocking lookup by id and a bulk save that replaces rows.
 */
package com.dalveno.generic.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.Customer;

/**
 * Queries of the stored customers (table customer).
 */
@Dao
public interface CustomerDao {

	/**
	 * Blocking, and Room rejects it on the main thread. It returns null when no row has the id.
	 */
	@Query("SELECT * FROM customer WHERE id = :id")
	Customer findById(Long id);

	/**
	 * Customers already stored under the same primary key are overwritten.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAll(List<Customer> customers);
}
