package exception;

/**
 * The access token had expired and was refreshed, so the request must be made again; the message
 * tells the user so.
 */
public class TokenRefreshedException extends Exception {

	public TokenRefreshedException(String message) {
		super(message);
	}
}
