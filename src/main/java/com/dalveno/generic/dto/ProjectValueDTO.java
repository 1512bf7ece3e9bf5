package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * One property value of a project, as listed on the site details screen.
 */
public class ProjectValueDTO implements Serializable {
	private ProjectPropertiesValueDTO projectPropertiesValue;

	public ProjectPropertiesValueDTO getProjectPropertiesValue() {
		return projectPropertiesValue;
	}

	public void setProjectPropertiesValue(ProjectPropertiesValueDTO projectPropertiesValue) {
		this.projectPropertiesValue = projectPropertiesValue;
	}
}
