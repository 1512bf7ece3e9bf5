package network;

/**
 * Receives the outcome of a use case, on the main thread.
 */
public interface UseCaseListener {
	void onResult(UseCaseResult result);
}
