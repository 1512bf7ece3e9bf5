package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * The signed-in user, stored by sign-in and sent with each engagement.
 */
public class UserDTO implements Serializable {
	private Long id;
	private String name;
	private String username;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
