/*
 * Supplies the three option lists of the site filter. Each list is observed sorted by name, and
 * each can be replaced in bulk.
 */
package com.dalveno.generic.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import entity.Category;
import entity.Region;
import entity.SiteType;

/**
 * Queries of the site filter's lists: site types, regions and categories.
 */
@Dao
public interface SiteFilterDao {

	/**
	 * Emits again whenever site_type changes.
	 */
	@Query("SELECT * FROM site_type ORDER BY name COLLATE NOCASE")
	LiveData<List<SiteType>> getSiteTypes();

	/**
	 * Emits again whenever region changes.
	 */
	@Query("SELECT * FROM region ORDER BY name COLLATE NOCASE")
	LiveData<List<Region>> getRegions();

	/**
	 * Emits again whenever category changes.
	 */
	@Query("SELECT * FROM category ORDER BY name COLLATE NOCASE")
	LiveData<List<Category>> getCategories();

	/**
	 * Entries already stored under the same key are overwritten.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertSiteTypes(List<SiteType> siteTypes);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertRegions(List<Region> regions);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertCategories(List<Category> categories);
}
