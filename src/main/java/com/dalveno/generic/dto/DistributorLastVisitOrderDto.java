/*
 * Serializable bean pairing one party's id with its last visit date, last order date and last
 * order amount, each held as given without parsing.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * Last visit and last order of one distributor (the party).
 */
public class DistributorLastVisitOrderDto implements Serializable {
	private Long partyId;
	private String visitDate;
	private String orderDate;
	/**
	 * A wrapper Double, so an absent amount stays null; unboxing it without a check throws.
	 */
	private Double orderAmount;

	public Long getPartyId() {
		return partyId;
	}

	public void setPartyId(Long partyId) {
		this.partyId = partyId;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public Double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Double orderAmount) {
		this.orderAmount = orderAmount;
	}
}
