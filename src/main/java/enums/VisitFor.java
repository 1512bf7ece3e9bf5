package enums;

/**
 * What a visit (engagement) is for. The name is field 0 of "PREF_ENGAGEMENT" and the VISIT_FOR
 * value sent with an engagement.
 */
public enum VisitFor {
	VISIT_FOR_CUSTOMER,
	VISIT_FOR_DISTRIBUTOR,
	VISIT_FOR_PROJECT;

	public String getName() {
		return name();
	}
}
