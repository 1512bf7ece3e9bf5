package com.dalveno.navanaWelding;

/**
 * Ids of the data binding variables, as the data binding compiler would generate them (this build
 * has no compiler): _all for "every field", then one id per variable name, in name order.
 */
public class BR {
	public static final int _all = 0;

	public static final int distributor = 1;

	public static final int site = 2;

	public static final int siteStatus = 3;

	public static final int viewModel = 4;
}
