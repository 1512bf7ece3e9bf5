package network;

/**
 * Receives the outcome of a server call, on the main thread.
 */
public interface ResponseListener {
	void onResponse(ApiResponse response);
}
