package c2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import p1.DistanceItem;

/**
 * Search score of query words against one row's texts, ignoring case. Each word scores its best
 * match among the texts: 3 when a text equals it, 2 when a word of a text starts with it, 1 when a
 * text contains it, 0 otherwise; the row's score is the sum over the words. A row scoring 0 matches
 * nothing.
 */
public class DistanceCalculator {

	private final List<String> terms = new ArrayList<>();
	private final List<String> values = new ArrayList<>();

	/**
	 * The query words; empty words (from repeated spaces) are ignored.
	 */
	public DistanceCalculator(String[] terms) {
		if (terms != null) {
			for (String term : terms) {
				if (term != null && !term.trim().isEmpty()) {
					this.terms.add(term.trim().toLowerCase(Locale.ROOT));
				}
			}
		}
	}

	/**
	 * Adds the row's texts (null values are skipped; other values are taken as text).
	 */
	public void addValues(Object... values) {
		if (values == null) {
			return;
		}
		for (Object value : values) {
			if (value != null) {
				this.values.add(value.toString().toLowerCase(Locale.ROOT));
			}
		}
	}

	public double getScore() {
		double score = 0;
		for (String term : terms) {
			int best = 0;
			for (String value : values) {
				best = Math.max(best, scoreOf(term, value));
			}
			score += best;
		}
		return score;
	}

	private static int scoreOf(String term, String value) {
		if (value.equals(term)) {
			return 3;
		}
		if (value.startsWith(term)) {
			return 2;
		}
		for (String word : value.split("(?U)\\W+")) {
			if (word.startsWith(term)) {
				return 2;
			}
		}
		return value.contains(term) ? 1 : 0;
	}

	/**
	 * The items of the results, in the results' order.
	 */
	public static <T> List<T> extractItems(List<DistanceItem<T>> results) {
		List<T> items = new ArrayList<>();
		if (results != null) {
			for (DistanceItem<T> result : results) {
				items.add(result.getItem());
			}
		}
		return items;
	}
}
