package network;

/**
 * The outcome of a use case: the use case's TAG and its data, or an ErrorData.
 */
public class UseCaseResult {
	private final String tag;
	private final Object data;

	public UseCaseResult(String tag, Object data) {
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
