/*
 * Serializable bean for one value of a project property, holding its own id and text plus the
 * whole property object it belongs to, and itself nested inside ProjectValueDTO.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * A value of a project property, e.g. "5" of "Floors".
 */
public class ProjectPropertiesValueDTO implements Serializable {
	private Long id;
	private String name;
	private ProjectPropertiesDTO projectProperties;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProjectPropertiesDTO getProjectProperties() {
		return projectProperties;
	}

	public void setProjectProperties(ProjectPropertiesDTO projectProperties) {
		this.projectProperties = projectProperties;
	}
}
