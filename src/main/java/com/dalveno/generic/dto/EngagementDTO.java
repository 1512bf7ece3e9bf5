/*
 * Serializable bean describing one visit end to end: who made it, the distributor or project
 * visited, the check-in and check-out times and places, and how long it lasted. It nests UserDTO,
 * DistributorDTO, ProjectDTO and two LocationDTO values, and every field is a nullable wrapper,
 * string or object with no defaults.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/**
 * A finished visit (engagement) sent to the server, or stored offline as its Gson JSON.
 */
public class EngagementDTO implements Serializable {
	private Long id;
	private String xid;
	/**
	 * A plain string naming the kind of visit, with no enum check in this class.
	 */
	private String visitFor;
	/**
	 * Times are strings, so their format is whatever the sender chose; duration is a separate Long
	 * and is never derived from them here.
	 */
	private String checkInTime;
	private String checkOutTime;
	private Long duration;
	private Long ageBeforeRequest;
	private UserDTO user;
	/**
	 * Distributor and project are separate fields; nothing here stops both or neither from being
	 * set.
	 */
	private DistributorDTO distributor;
	private ProjectDTO project;
	private LocationDTO checkInLocation;
	private LocationDTO checkOutLocation;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getXid() {
		return xid;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}

	public String getVisitFor() {
		return visitFor;
	}

	public void setVisitFor(String visitFor) {
		this.visitFor = visitFor;
	}

	public String getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(String checkInTime) {
		this.checkInTime = checkInTime;
	}

	public String getCheckOutTime() {
		return checkOutTime;
	}

	public void setCheckOutTime(String checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Long getAgeBeforeRequest() {
		return ageBeforeRequest;
	}

	public void setAgeBeforeRequest(Long ageBeforeRequest) {
		this.ageBeforeRequest = ageBeforeRequest;
	}

	public UserDTO getUser() {
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

	public DistributorDTO getDistributor() {
		return distributor;
	}

	public void setDistributor(DistributorDTO distributor) {
		this.distributor = distributor;
	}

	public ProjectDTO getProject() {
		return project;
	}

	public void setProject(ProjectDTO project) {
		this.project = project;
	}

	public LocationDTO getCheckInLocation() {
		return checkInLocation;
	}

	public void setCheckInLocation(LocationDTO checkInLocation) {
		this.checkInLocation = checkInLocation;
	}

	public LocationDTO getCheckOutLocation() {
		return checkOutLocation;
	}

	public void setCheckOutLocation(LocationDTO checkOutLocation) {
		this.checkOutLocation = checkOutLocation;
	}
}
