package k2;

import network.ApiError;

/**
 * A failed update call as an update listener receives it.
 */
public class UpdateError extends ApiError {
	public UpdateError(String message, int code) {
		super(message, code);
	}
}
