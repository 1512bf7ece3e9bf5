package exception;

/**
 * The server answered with an error status; the message is the one shown to the user.
 */
public class ServerErrorException extends Exception {

	public ServerErrorException(String message) {
		super(message);
	}
}
