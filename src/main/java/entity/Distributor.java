/*
 * Room entity for the distributor table, keyed by id. It holds contact data, a position, the last
 * visit and order, and a market list. Room creates it through the empty constructor and fills it
 * through the setters.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.dalveno.generic.dto.MarketDTO;

import java.util.List;

/**
 * A distributor as stored from the server's distributor list, with its last visit and last order
 * (dates begin yyyy-MM-dd) and its markets.
 */
@Entity(tableName = "distributor")
public class Distributor {

	/**
	 * Primary key, so each distributor id has one row and the id must be set before saving.
	 */
	@PrimaryKey
	@NonNull
	private Long id;
	private String name;
	private String code;
	private String address;
	private String phone;
	private String contactPerson;
	private String image;
	/**
	 * Latitude and longitude are boxed, so either may be null when no position is known.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Both dates are kept as text, so Room stores and returns exactly the string given, with no
	 * date parsing on the way.
	 */
	private String lastVisitDate;
	private String lastOrderDate;
	/**
	 * Boxed, so a distributor with no recorded order holds null here rather than 0.
	 */
	private Double lastOrderAmount;
	/**
	 * Stored as JSON (AppDatabase's converters).
	 */
	private List<MarketDTO> marketList;

	/**
	 * Left empty so Room can instantiate a row before setting its columns.
	 */
	public Distributor() {
	}

	public Long getId() {
		return id;
	}

	public void setId(@NonNull Long id) {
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

	public List<MarketDTO> getMarketList() {
		return marketList;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show up in this
	 * object.
	 */
	public void setMarketList(List<MarketDTO> marketList) {
		this.marketList = marketList;
	}
}
