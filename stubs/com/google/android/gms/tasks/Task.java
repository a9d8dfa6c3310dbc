// Stand-in for Google Play services tasks, which come with Firebase (not served here): a task already complete.
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		// Calls the listener at once on the caller's thread; real Play services tasks call it on
		// the main thread.
		listener.onComplete(this);
		return this;
	}

	public boolean isSuccessful() {
		return result != null;
	}

	public T getResult() {
		return result;
	}

	public Exception getException() {
		return null;
	}
}
