package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A project site as stored from the server's project list: what the site list, the site details,
 * the location update and the filter sheet read. Serializable, because the site is put into intents
 * and bundles ("site"). The id is the project's server id, and projectId holds the same id: the
 * screens read either one as the project id.
 */
@Entity(tableName = "visit")
public class Visit implements Serializable {

	@PrimaryKey
	@NonNull
	private Long id;
	private Long projectId;
	private String name;
	private String code;
	private String address;
	private String contactPerson;
	private String phone;
	private String owner;
	private String description;
	/**
	 * Name of the site type, searched with the other texts.
	 */
	private String type;
	/**
	 * Site status, such as ON_GOING.
	 */
	private String status;
	/**
	 * APPROVED, WAITING_FOR_APPROVAL or REJECTED; the list filter matches on it.
	 */
	private String approvalStatus;
	private Double latitude;
	private Double longitude;
	private String image;
	private String imageUrl;
	private String link;
	private Long siteTypeId;
	private Long regionId;
	private Long categoryId;
	private Long marketId;
	/**
	 * Begins with the day (yyyy-MM-dd), which the list compares with today.
	 */
	private String visitDate;
	private String visitEndDate;
	/**
	 * The day (yyyy-MM-dd) the last visits of the site's market were last fetched.
	 */
	private String visitOrderDate;
	/**
	 * Gson list of ProjectValueDTO, parsed by the site details.
	 */
	private String projectValuesJson;
	/**
	 * Gson list of ProductDTO.
	 */
	private String productsJson;

	public Visit() {
	}

	public Long getId() {
		return id;
	}

	public void setId(@NonNull Long id) {
		this.id = id;
	}

	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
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

	public String getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}

	public String getVisitEndDate() {
		return visitEndDate;
	}

	public void setVisitEndDate(String visitEndDate) {
		this.visitEndDate = visitEndDate;
	}

	public String getVisitOrderDate() {
		return visitOrderDate;
	}

	public void setVisitOrderDate(String visitOrderDate) {
		this.visitOrderDate = visitOrderDate;
	}

	public String getProjectValuesJson() {
		return projectValuesJson;
	}

	public void setProjectValuesJson(String projectValuesJson) {
		this.projectValuesJson = projectValuesJson;
	}

	public String getProductsJson() {
		return productsJson;
	}

	public void setProductsJson(String productsJson) {
		this.productsJson = productsJson;
	}
}
