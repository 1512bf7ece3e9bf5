package model;

import android.content.Intent;

/**
 * One tile of an action grid (MenuGridAdapter): title, icon and the intent a tap starts, with an
 * optional request code for a screen whose result is wanted back.
 */
public class DashboardMenuItem {

	private final String title;
	private final int icon;
	private final Intent intent;
	private final Integer requestCode;
	private boolean disabled;
	private boolean highlighted;

	public DashboardMenuItem(String title, int icon, Intent intent) {
		this(title, icon, intent, null);
	}

	public DashboardMenuItem(String title, int icon, Intent intent, Integer requestCode) {
		this.title = title;
		this.icon = icon;
		this.intent = intent;
		this.requestCode = requestCode;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public Intent getIntent() {
		return intent;
	}

	/**
	 * Null when no result is wanted.
	 */
	public Integer getRequestCode() {
		return requestCode;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
