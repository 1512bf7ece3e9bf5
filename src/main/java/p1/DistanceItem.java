package p1;

/**
 * A search result: the item and its match score. Sorting puts the best match (highest score)
 * first; equal scores keep their order in a stable sort.
 */
public class DistanceItem<T> implements Comparable<DistanceItem<T>> {

	private final T item;
	private final double score;

	public DistanceItem(T item, double score) {
		this.item = item;
		this.score = score;
	}

	public T getItem() {
		return item;
	}

	public double getScore() {
		return score;
	}

	@Override
	public int compareTo(DistanceItem<T> other) {
		return Double.compare(other.score, score);
	}
}
