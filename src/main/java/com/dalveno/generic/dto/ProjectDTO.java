/*
 * Serializable bean holding one project site: identity and contact strings, classification both as
 * names (type, status, approvalStatus) and as ids (siteTypeId, regionId, categoryId, marketId), a
 * position, two image fields, and nested lists of property values and products. Every field is a
 * nullable wrapper or string with no defaults, and each setter stores the given reference, so the
 * lists are shared with the caller rather than copied.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A project site as the server sends it; also the body of the site location and image update.
 * type is the site type's name, status the site status (e.g. "ON_GOING"), approvalStatus one of
 * ApprovalStatus' names, visitDate "yyyy-MM-dd HH:mm:ss".
 */
public class ProjectDTO implements Serializable {
	/**
	 * A Long rather than a long, so a site without an id carries null.
	 */
	private Long id;
	private String name;
	private String code;
	private String address;
	private String contactPerson;
	private String phone;
	private String owner;
	private String description;
	/**
	 * The type as text; siteTypeId is a separate field, and nothing here keeps the two consistent.
	 */
	private String type;
	/**
	 * image and imageUrl are independent strings; neither is filled from the other.
	 */
	private String image;
	private String imageUrl;
	private String link;
	/**
	 * status and approvalStatus are plain strings, not enums, so a value outside the expected
	 * names is read without error and must be checked by whoever uses it.
	 */
	private String status;
	private String approvalStatus;
	private String visitDate;
	/**
	 * Double wrappers, so a site without a position keeps null rather than 0.0; check both before
	 * measuring a distance.
	 */
	private Double latitude;
	private Double longitude;
	private Long siteTypeId;
	private Long regionId;
	private Long categoryId;
	private Long marketId;
	/**
	 * Both lists stay null until set, which is distinct from an empty list; iterate only after a
	 * null check.
	 */
	private List<ProjectValueDTO> projectValues;
	private List<ProductDTO> products;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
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

	public Long getSiteTypeId() {
		return siteTypeId;
	}

	public void setSiteTypeId(Long siteTypeId) {
		this.siteTypeId = siteTypeId;
	}

	public Long getRegionId() {
		return regionId;
	}

	public void setRegionId(Long regionId) {
		this.regionId = regionId;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Long getMarketId() {
		return marketId;
	}

	public void setMarketId(Long marketId) {
		this.marketId = marketId;
	}

	public List<ProjectValueDTO> getProjectValues() {
		return projectValues;
	}

	public void setProjectValues(List<ProjectValueDTO> projectValues) {
		this.projectValues = projectValues;
	}

	public List<ProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<ProductDTO> products) {
		this.products = products;
	}
}
