package com.dalveno.generic.dto.microservice;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the user's work schedule: the projects to visit on a day ("yyyy-MM-dd").
 */
public class WorkScheduleDto implements Serializable {
	private String date;
	private List<Long> projectIds;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<Long> getProjectIds() {
		return projectIds;
	}

	public void setProjectIds(List<Long> projectIds) {
		this.projectIds = projectIds;
	}
}
