package ui.filter;

/**
 * Where a finished visit goes next: the visit summary screen, or a confirm dialog that submits it.
 */
public enum NavigationTarget {
    NAVIGATE_TO_VISIT_ADD,
    CONFIRM_AND_SUBMIT
}
