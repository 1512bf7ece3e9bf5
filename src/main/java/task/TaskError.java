package task;

import network.ApiError;

/**
 * A failed server call as a task callback receives it.
 */
public class TaskError extends ApiError {
	public TaskError(String message, int code) {
		super(message, code);
	}
}
