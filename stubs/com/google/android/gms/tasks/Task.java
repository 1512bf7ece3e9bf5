/*
 * Stand-in for Google Play services' Task (not our code): a task that is already complete; a
 * success listener gets its result at once.
 */
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		listener.onSuccess(result);
		return this;
	}
}
