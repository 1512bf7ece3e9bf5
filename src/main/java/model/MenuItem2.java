package model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A navigation target: title, icon, destination id and its arguments. Serializable so that it
 * survives being put into an Intent (HomeActivity's "MIDDLEWARE_BUNDLE"); the arguments are kept
 * as their serializable values and rebuilt into a Bundle by getArguments.
 */
public class MenuItem2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int title;
	private final String titleText;
	private final int icon;
	private final int destinationId;
	private final HashMap<String, Serializable> arguments = new HashMap<>();

	public MenuItem2(int title, int icon, int destinationId, Bundle arguments) {
		this(title, null, icon, destinationId, arguments);
	}

	/**
	 * For items whose title is data rather than a string resource (e.g. a product name).
	 */
	public MenuItem2(String titleText, int icon, int destinationId, Bundle arguments) {
		this(0, titleText, icon, destinationId, arguments);
	}

	private MenuItem2(int title, String titleText, int icon, int destinationId, Bundle arguments) {
		this.title = title;
		this.titleText = titleText;
		this.icon = icon;
		this.destinationId = destinationId;
		if (arguments != null) {
			for (String key : arguments.keySet()) {
				Object value = arguments.get(key);
				if (value instanceof Serializable) {
					this.arguments.put(key, (Serializable) value);
				}
			}
		}
	}

	/**
	 * Title string resource, 0 when the title is given as text.
	 */
	public int getTitle() {
		return title;
	}

	public String getTitleText() {
		return titleText;
	}

	public int getIcon() {
		return icon;
	}

	public int getDestinationId() {
		return destinationId;
	}

	/**
	 * A new Bundle holding the arguments given at construction.
	 */
	public Bundle getArguments() {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, Serializable> entry : arguments.entrySet()) {
			bundle.putSerializable(entry.getKey(), entry.getValue());
		}
		return bundle;
	}
}
