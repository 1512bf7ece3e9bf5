/*
 * Serializable request bean that closes an engagement by its id, carrying the guid and the
 * position at check-out.
 */
package com.dalveno.generic.dto.Engagement;

import java.io.Serializable;

/**
 * Check-out request: closes the engagement the check-in opened.
 */
public class EngagementCheckOutRequestDto implements Serializable {
	private String guid;
	/**
	 * Identifies the engagement to close; it is a nullable Long, and nothing here checks it before
	 * it is sent.
	 */
	private Long engagementId;
	private Double latitude;
	private Double longitude;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public Long getEngagementId() {
		return engagementId;
	}

	public void setEngagementId(Long engagementId) {
		this.engagementId = engagementId;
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
