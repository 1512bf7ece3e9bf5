package util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats money amounts for display: thousands grouped, at most two decimals (1234.5 gives
 * "1,234.5"). Null gives "".
 */
public class NumberFormatUtil {

	public static String formatAmount(Double amount) {
		if (amount == null) {
			return "";
		}
		return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
	}

}
