package enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Work status of a project site. A site stores the name (e.g. "ON_GOING"); the details screen shows
 * the matching display text.
 */
public enum SiteStatus {
	UPCOMING("Upcoming"),
	ON_GOING("On going"),
	ON_HOLD("On hold"),
	COMPLETED("Completed");

	private final String displayName;

	SiteStatus(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The display texts in declaration order.
	 */
	public static List<String> getDisplayList() {
		List<String> list = new ArrayList<>();
		for (SiteStatus status : values()) {
			list.add(status.displayName);
		}
		return list;
	}
}
