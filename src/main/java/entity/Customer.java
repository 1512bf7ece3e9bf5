/*
 * Room entity for the customer table, one row per id. The no-argument constructor and the
 * getter/setter pairs let Room build a row and fill each column.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A customer stored at sign-in, looked up by id when a pending visit belongs to a customer.
 */
@Entity(tableName = "customer")
public class Customer {

	/**
	 * Primary key, so ids are unique within the table and may not be null.
	 */
	@PrimaryKey
	@NonNull
	private Long id;
	private String name;
	private String code;
	private String address;
	private String phone;
	/**
	 * Boxed Doubles, so a customer with no stored position keeps null in latitude and longitude.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * A plain column with no foreign key declared on the entity, so the database does not check
	 * that this distributor exists.
	 */
	private Long distributorId;

	public Customer() {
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

	public Long getDistributorId() {
		return distributorId;
	}

	public void setDistributorId(Long distributorId) {
		this.distributorId = distributorId;
	}
}
