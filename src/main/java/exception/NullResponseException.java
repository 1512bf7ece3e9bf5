package exception;

/**
 * The server's response, or a part of it, is missing. Unchecked; the message is shown in the
 * error dialog.
 */
public class NullResponseException extends RuntimeException {

	public NullResponseException() {
		super("The server sent an empty response.");
	}

	/**
	 * @param part the missing part, e.g. "Data"
	 */
	public NullResponseException(String part) {
		super(part + " is missing in the server's response.");
	}
}
