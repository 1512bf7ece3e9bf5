package network;

/**
 * A failed server call as the listener receives it: the message to show and the HTTP status code
 * (0 when the server could not be reached).
 */
public class ApiError {
	private final String message;
	private final int code;

	public ApiError(String message, int code) {
		this.message = message;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
}
