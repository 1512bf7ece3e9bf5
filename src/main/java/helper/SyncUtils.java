package helper;

import android.content.Context;

import com.squareup.picasso.Picasso;

import util.CommonUtil;

/**
 * Brings a visit's image up to date with the server: the cached copy is dropped and the image is
 * downloaded again.
 */
public class SyncUtils {

	public static void syncVisit(Context context, String imageUrl) {
		String url = CommonUtil.getImageUrl(imageUrl);
		if (url == null) {
			return;
		}
		Picasso.get().invalidate(url);
		Picasso.get().load(url).fetch();
	}
}
