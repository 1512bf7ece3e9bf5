package task;

/**
 * The outcome of a task: the task's ACTION and its result, or a TaskError.
 */
public class TaskResult {
	private final String action;
	private final Object result;

	public TaskResult(String action, Object result) {
		this.action = action;
		this.result = result;
	}

	public String getAction() {
		return action;
	}

	public Object getResult() {
		return result;
	}
}
