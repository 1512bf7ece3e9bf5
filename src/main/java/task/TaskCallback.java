package task;

/**
 * Receives the outcome of a task, on the main thread.
 */
public interface TaskCallback {
	void onTaskResult(TaskResult taskResult);
}
