package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * A property that a project (site) can have, e.g. "Floors".
 */
public class ProjectPropertiesDTO implements Serializable {
	private Long id;
	private String name;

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
}
