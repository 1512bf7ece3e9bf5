package enums;

/**
 * Approval state of a project site, as stored with the site and chosen in the site filter.
 */
public enum ApprovalStatus {
	APPROVED,
	WAITING_FOR_APPROVAL,
	REJECTED;

	public String getName() {
		return name();
	}

	/**
	 * The "approved" value a site query filters on: true for APPROVED, false for
	 * WAITING_FOR_APPROVAL and REJECTED, and null (no filter) for null or an unknown name.
	 */
	public static Boolean getIsApprovedFromApprovalStatus(String approvalStatus) {
		if (approvalStatus == null) {
			return null;
		}
		for (ApprovalStatus status : values()) {
			if (status.name().equals(approvalStatus)) {
				return status == APPROVED;
			}
		}
		return null;
	}
}
