/*
 * Serializable bean of a distributor's balance and credit limit plus the flag that governs the
 * limit.
 */
package com.dalveno.generic.response;

import java.io.Serializable;

/**
 * A distributor's balance and, when checkCredit, its credit limit.
 */
public class DistributorBalanceResponseData implements Serializable {
	private Double balance;
	private Double creditLimit;
	/**
	 * A Boolean wrapper, so a missing flag reads as null; test it with Boolean.TRUE.equals rather
	 * than unboxing.
	 */
	private Boolean checkCredit;

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Double getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(Double creditLimit) {
		this.creditLimit = creditLimit;
	}

	public Boolean getCheckCredit() {
		return checkCredit;
	}

	public void setCheckCredit(Boolean checkCredit) {
		this.checkCredit = checkCredit;
	}
}
