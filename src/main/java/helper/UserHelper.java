package helper;

import android.content.Context;

import com.dalveno.generic.dto.UserDTO;
import com.google.gson.Gson;

import util.PreferenceUtil;

/**
 * The signed-in user, stored by sign-in as JSON; engagements carry it as their user.
 */
public class UserHelper {

	public static void saveUser(Context context, UserDTO user) {
		PreferenceUtil.putString(context, PreferenceUtil.KEY_USER, new Gson().toJson(user));
	}

	/**
	 * The stored user, or null when none is stored.
	 */
	public static UserDTO getUser(Context context) {
		String json = PreferenceUtil.getString(context, PreferenceUtil.KEY_USER, null);
		return json == null ? null : new Gson().fromJson(json, UserDTO.class);
	}
}
