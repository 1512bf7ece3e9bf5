package util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Locale;

import model.SpanText;

/**
 * User feedback and display text: toasts, message / error / success / confirm dialogs, snackbars,
 * formatted strings and spinner lookups.
 */
public class SpinnerUtils {

	// region toasts

	public static void showToast(Context context, int messageRes) {
		showToast(context, context.getString(messageRes));
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// endregion

	// region dialogs

	/**
	 * A dialog with a title, a message and an OK button that closes it.
	 */
	public static void showDialog(Context context, int titleRes, int messageRes) {
		showMessageDialog(context, titleRes, context.getString(messageRes), 0, null);
	}

	/**
	 * Same as showDialog(context, title, message); view is the screen it was asked from.
	 */
	public static void showDialog(Context context, View view, int titleRes, int messageRes) {
		showDialog(context, titleRes, messageRes);
	}

	public static void showSuccessDialog(Context context, View view, int titleRes, int messageRes) {
		showMessageDialog(context, titleRes, context.getString(messageRes),
				android.R.drawable.ic_dialog_info, null);
	}

	public static void showErrorDialog(Context context, int titleRes, int messageRes) {
		showErrorDialog(context, titleRes, context.getString(messageRes), null);
	}

	/**
	 * Error dialog with the given text; the OK button runs listener (may be null) and closes it.
	 */
	public static void showErrorDialog(Context context, int titleRes, String message,
			DialogInterface.OnClickListener listener) {
		showMessageDialog(context, titleRes, message, android.R.drawable.ic_dialog_alert, listener);
	}

	/**
	 * Asks to confirm: OK runs positive, Cancel runs negative; either may be null and both close
	 * the dialog.
	 */
	public static void showConfirmDialog(Context context, int titleRes, String message,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		new AlertDialog.Builder(context)
				.setTitle(titleRes)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, positive)
				.setNegativeButton(android.R.string.cancel, negative)
				.show();
	}

	public static void showConfirmDialog(Context context, int titleRes, int messageRes,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		showConfirmDialog(context, titleRes, context.getString(messageRes), positive, negative);
	}

	private static void showMessageDialog(Context context, int titleRes, String message, int iconRes,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(titleRes)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener);
		if (iconRes != 0) {
			builder.setIcon(iconRes);
		}
		builder.show();
	}

	// endregion

	// region snackbars

	/**
	 * A short snackbar on view reading "title: message".
	 */
	public static void showSuccessSnackbar(Context context, View view, int titleRes, int messageRes) {
		Snackbar.make(view, context.getString(titleRes) + ": " + context.getString(messageRes),
				Snackbar.LENGTH_LONG).show();
	}

	// endregion

	// region text

	public static String getString(Context context, int formatRes, Object... args) {
		return context.getString(formatRes, args);
	}

	public static String format(Context context, String format, Object... args) {
		return String.format(Locale.getDefault(), format, args);
	}

	/**
	 * Text parts joined in order, each in its colour and bold when asked.
	 */
	public static CharSequence buildSpannable(Context context, SpanText... parts) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (SpanText part : parts) {
			if (part == null || part.getText() == null) {
				continue;
			}
			int start = builder.length();
			builder.append(part.getText());
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, part.getColorRes())),
					start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (part.isBold()) {
				builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * Display text of a name that comes with the data (market, category, property...): the name
	 * itself, as the app has no translations of server data; null gives "".
	 */
	public static String getDisplayName(Context context, String name) {
		return name == null ? "" : name;
	}

	// endregion

	// region spinner positions

	/**
	 * Position of value in keys, or 0 (the first entry) when it is not there.
	 */
	public static int indexOf(List<String> keys, String value) {
		int index = keys == null ? -1 : keys.indexOf(value);
		return Math.max(index, 0);
	}

	public static int indexOfId(List<Long> keys, Long id) {
		int index = keys == null ? -1 : keys.indexOf(id);
		return Math.max(index, 0);
	}

	// endregion
}
