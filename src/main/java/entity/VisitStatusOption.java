package entity;

import java.io.Serializable;

/**
 * The project picked on the map of the site filter sheet (the filter's project). Not a table;
 * Serializable, as a part of the filter.
 */
public class VisitStatusOption implements Serializable {

	private Long id;
	private String name;
	private Double latitude;
	private Double longitude;

	public VisitStatusOption() {
	}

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
}
