/*
 * Serializable bean with a product's id, name and image, listed per project through
 * ProjectDTO.products.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * A product used at a project site.
 */
public class ProductDTO implements Serializable {
	private Long id;
	private String name;
	/**
	 * A plain string; its form is not fixed by this class.
	 */
	private String image;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
