/*
 * Serializable bean naming one market by id and name and linking it to its level through a nested
 * MarketLevelDTO.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * A market a distributor serves.
 */
public class MarketDTO implements Serializable {
	private Long id;
	private String marketName;
	/**
	 * A nested object rather than an id, so the level's name travels with the market.
	 */
	private MarketLevelDTO marketLevel;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public MarketLevelDTO getMarketLevel() {
		return marketLevel;
	}

	public void setMarketLevel(MarketLevelDTO marketLevel) {
		this.marketLevel = marketLevel;
	}
}
