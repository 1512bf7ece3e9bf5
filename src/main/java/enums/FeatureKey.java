package enums;

/**
 * Feature flags of the user's company. Sign-in stores each flag's value by name; see
 * helper.FeatureFlags.
 */
public enum FeatureKey {
	CHECK_IN_IMAGE_REQUIRED,
	CREATE_DISTRIBUTOR_PAYMENT_FROM_INVOICE,
	SAVE_ENGAGEMENT,
	SHOW_ACTIONS_OF_DISTRIBUTOR_AFTER_CHECK_IN,
	VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT
}
