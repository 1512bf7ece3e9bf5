package helper;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;

import enums.ActionKey;
import util.PreferenceUtil;

/**
 * The action permissions sign-in stored for the user. A key that was not stored is not granted.
 */
public class ActionPermissions {

	static final String KEY_PERMISSIONS = "PREF_ACTION_PERMISSIONS";

	/**
	 * Replaces the granted permissions with the given action key names (as sign-in receives them).
	 */
	public static void savePermissions(Context context, Collection<String> actionKeyNames) {
		PreferenceUtil.putStringSet(context, KEY_PERMISSIONS, new HashSet<>(actionKeyNames));
	}

	public static boolean hasPermission(Context context, ActionKey key) {
		return key != null && PreferenceUtil.getStringSet(context, KEY_PERMISSIONS).contains(key.name());
	}

	/**
	 * True when at least one of the keys is granted.
	 */
	public static boolean hasAnyPermission(Context context, ActionKey... keys) {
		for (ActionKey key : keys) {
			if (hasPermission(context, key)) {
				return true;
			}
		}
		return false;
	}
}
