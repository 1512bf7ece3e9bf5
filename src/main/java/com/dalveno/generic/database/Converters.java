/*
 * Lets Room store a List<MarketDTO> column as Gson JSON text and read it back.
 */
package com.dalveno.generic.database;

import androidx.room.TypeConverter;

import com.dalveno.generic.dto.MarketDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Room type converters: a distributor's market list is stored as Gson JSON.
 */
public class Converters {

	private static final Gson GSON = new Gson();

	@TypeConverter
	public static String fromMarketList(List<MarketDTO> markets) {
		// A null list stays SQL NULL instead of becoming the JSON text "null".
		return markets == null ? null : GSON.toJson(markets);
	}

	@TypeConverter
	public static List<MarketDTO> toMarketList(String json) {
		// The TypeToken keeps the element type, so Gson builds MarketDTO objects rather than
		// generic maps.
		return json == null ? null : GSON.fromJson(json, new TypeToken<List<MarketDTO>>() {
		}.getType());
	}
}
