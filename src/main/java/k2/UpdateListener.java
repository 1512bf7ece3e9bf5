package k2;

/**
 * Receives the outcome of an update call, on the main thread.
 */
public interface UpdateListener {
	void onUpdateResult(UpdateResult result);
}
