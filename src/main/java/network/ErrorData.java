package network;

/**
 * A failed server call as a use case listener receives it.
 */
public class ErrorData extends ApiError {
	public ErrorData(String message, int code) {
		super(message, code);
	}
}
