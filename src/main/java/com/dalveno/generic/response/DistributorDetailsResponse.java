/*
 * Adds a data object wrapping the distributor to the inherited status fields; data stays null when
 * the reply has none.
 */
package com.dalveno.generic.response;

/**
 * Reply to the distributor details call.
 */
public class DistributorDetailsResponse extends BaseResponse {
	private DistributorDetailsResponseData data;

	public DistributorDetailsResponseData getData() {
		return data;
	}

	public void setData(DistributorDetailsResponseData data) {
		this.data = data;
	}
}
