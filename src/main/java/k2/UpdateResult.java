package k2;

/**
 * The outcome of an update call: its status (the task's STATUS_SUCCESS or STATUS_FAILED) and the
 * server's reply, or an UpdateError.
 */
public class UpdateResult {
	private final String status;
	private final Object data;

	public UpdateResult(String status, Object data) {
		this.status = status;
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public Object getData() {
		return data;
	}
}
