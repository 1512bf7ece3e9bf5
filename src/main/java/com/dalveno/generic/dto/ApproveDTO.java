package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * A party record that goes through approval on the server; customers and distributors are such
 * records, so screens that only pass one on (into an intent) hold it as this type.
 */
public class ApproveDTO implements Serializable {
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
