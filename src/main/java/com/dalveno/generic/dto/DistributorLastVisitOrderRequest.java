package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * Asks for the last visit and order of the distributors of a market (all when no market).
 */
public class DistributorLastVisitOrderRequest implements Serializable {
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
