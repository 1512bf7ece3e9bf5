package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * Asks for the last visit and order of the projects of a market.
 */
public class ProjectLastVisitOrderRequest implements Serializable {
	private String guid;
	private Long marketId;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Long getMarketId() {
		return marketId;
	}

	public void setMarketId(Long marketId) {
		this.marketId = marketId;
	}
}
