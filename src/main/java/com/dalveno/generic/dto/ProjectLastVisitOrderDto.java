/*
 * Serializable bean pairing one project's id with its last visit date, last order date and last
 * order amount, with the dates kept as unparsed strings.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * Last visit and last order of one project.
 */
public class ProjectLastVisitOrderDto implements Serializable {
	private Long projectId;
	private String visitDate;
	private String orderDate;
	/**
	 * A wrapper Double, so an absent amount stays null; unboxing it unchecked throws.
	 */
	private Double orderAmount;

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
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
