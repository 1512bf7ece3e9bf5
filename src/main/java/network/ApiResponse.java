package network;

/**
 * The outcome of a server call for a ResponseListener: the call's TAG and its data, or an
 * ApiError.
 */
public class ApiResponse {
	private final String tag;
	private final Object data;

	public ApiResponse(String tag, Object data) {
		this.tag = tag;
		this.data = data;
	}

	public String getTag() {
		return tag;
	}

	public Object getData() {
		return data;
	}
}
