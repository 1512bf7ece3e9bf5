/*
 * Serializable request bean that names the target of a check-in, by distributor id or project id,
 * together with the guid and the position at check-in.
 */
package com.dalveno.generic.dto.Engagement;

import java.io.Serializable;

/**
 * Check-in request: opens an engagement at a distributor or a project site.
 */
public class EngagementCheckInRequestDto implements Serializable {
	private String guid;
	/**
	 * Both target ids are nullable wrappers; the class itself has no check that one, or only one,
	 * of them is set.
	 */
	private Long distributorId;
	private Long projectId;
	private Double latitude;
	private Double longitude;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Long getDistributorId() {
		return distributorId;
	}

	public void setDistributorId(Long distributorId) {
		this.distributorId = distributorId;
	}

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
