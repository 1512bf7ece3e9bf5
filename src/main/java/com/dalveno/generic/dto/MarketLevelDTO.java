/*
 * Serializable bean holding a market level's id and its display name, referenced from
 * MarketDTO.marketLevel.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * The level of a market (e.g. area, territory).
 */
public class MarketLevelDTO implements Serializable {
	private Long id;
	/**
	 * The name as sent, with no fixed set of values here.
	 */
	private String marketLevelName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMarketLevelName() {
		return marketLevelName;
	}

	public void setMarketLevelName(String marketLevelName) {
		this.marketLevelName = marketLevelName;
	}
}
