package helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalveno.navanaWelding.R;

import util.CommonUtil;
import util.SpinnerUtils;

/**
 * Opens a web link (a site's link) in the app the device uses for it.
 */
public class LinkUtils {

	/**
	 * Opens the link; a link without a scheme is taken as http. A blank link, or no app to open
	 * it, shows a toast instead.
	 */
	public static void openLink(Context context, String link) {
		if (CommonUtil.isBlank(link)) {
			SpinnerUtils.showToast(context, R.string.core_link_missing);
			return;
		}
		String url = link.trim();
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SpinnerUtils.showToast(context, R.string.core_link_cannot_open);
		}
	}
}
