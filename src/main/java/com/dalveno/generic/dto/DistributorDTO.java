/*
 * Plain holder of one distributor's fields. It inherits id and Serializable from ApproveDTO, which
 * lets it go into an intent extra. The last-visit fields are the ones
 * DistributorDao.updateLastVisitAndOrder rewrites in place. The market list is the one column
 * Converters turns into JSON text for Room.
 */
package com.dalveno.generic.dto;

import java.util.List;

/**
 * A distributor as the server sends it and as screens pass it on (intent extra
 * "DISTRIBUTOR_DETAILS_KEY"). Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class DistributorDTO extends ApproveDTO {
	private String name;
	private String code;
	private String address;
	private String phone;
	private String contactPerson;
	/**
	 * Kept as text exactly as received; nothing here decodes it.
	 */
	private String image;
	/**
	 * Boxed so that a missing coordinate stays null instead of turning into 0.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Serialization into an intent also writes this list, so its elements go along with the
	 * distributor.
	 */
	private List<MarketDTO> marketList;
	/**
	 * Null while the distributor has no recorded visit.
	 */
	private String lastVisitDate;
	private String lastOrderDate;
	/**
	 * Boxed, so it is null when no order is known rather than 0.
	 */
	private Double lastOrderAmount;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public List<MarketDTO> getMarketList() {
		return marketList;
	}

	public void setMarketList(List<MarketDTO> marketList) {
		this.marketList = marketList;
	}

	public String getLastVisitDate() {
		return lastVisitDate;
	}

	public void setLastVisitDate(String lastVisitDate) {
		this.lastVisitDate = lastVisitDate;
	}

	public String getLastOrderDate() {
		return lastOrderDate;
	}

	public void setLastOrderDate(String lastOrderDate) {
		this.lastOrderDate = lastOrderDate;
	}

	public Double getLastOrderAmount() {
		return lastOrderAmount;
	}

	public void setLastOrderAmount(Double lastOrderAmount) {
		this.lastOrderAmount = lastOrderAmount;
	}
}
