package model;

import entity.Category;
import entity.Region;
import entity.SiteType;
import entity.VisitStatusOption;

/**
 * The site list's filter: approval status name, site type, region, category and the project
 * picked on the map (a VisitStatusOption). A null part means no filter on it.
 */
public class SiteFilter {

	private String approvalStatus;
	private SiteType siteType;
	private Region region;
	private Category category;
	private VisitStatusOption project;

	/**
	 * A new filter with the same parts; null gives null.
	 */
	public static SiteFilter copyOf(SiteFilter filter) {
		if (filter == null) {
			return null;
		}
		SiteFilter copy = new SiteFilter();
		copy.approvalStatus = filter.approvalStatus;
		copy.siteType = filter.siteType;
		copy.region = filter.region;
		copy.category = filter.category;
		copy.project = filter.project;
		return copy;
	}

	public String getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(String approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public SiteType getSiteType() {
		return siteType;
	}

	public void setSiteType(SiteType siteType) {
		this.siteType = siteType;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * The project chosen on the map, or null.
	 */
	public VisitStatusOption getProject() {
		return project;
	}

	public void setVisitStatusOption(VisitStatusOption project) {
		this.project = project;
	}
}
