/*
 * Gives an AsyncTask-like base class. execute marks the task running, runs doInBackground on a
 * shared cached thread pool, then posts the result to the main looper. There status becomes
 * FINISHED, and onPostExecute runs unless cancelTask was called.
 */
package com.weibo.mobileads.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Work run once off the main thread, whose result is handed to onPostExecute on the main thread
 * unless the task was cancelled.
 */
public abstract class BaseTask<Params, Progress, Result> {

	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private volatile TaskStatus status = TaskStatus.PENDING;
	private volatile boolean cancelled = false;
	private Future<?> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final TaskStatus getStatus() {
		return status;
	}

	@SafeVarargs
	public final BaseTask<Params, Progress, Result> execute(final Params... params) {
		// A task runs once; calling execute again, even after it has finished, throws.
		if (status != TaskStatus.PENDING) {
			throw new IllegalStateException("a task runs once");
		}
		status = TaskStatus.RUNNING;
		// Bound to the main looper, so execute may be called from any thread.
		final Handler main = new Handler(Looper.getMainLooper());
		future = EXECUTOR.submit(new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				main.post(new Runnable() {
					public void run() {
						status = TaskStatus.FINISHED;
						// Checked on the main thread, so a cancel that lands after doInBackground
						// still skips onPostExecute, while status still becomes FINISHED.
						if (!cancelled) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	public final boolean cancelTask(boolean mayInterruptIfRunning) {
		cancelled = true;
		// Returns false when execute was never called or the work already ended; the flag is set
		// either way.
		return future != null && future.cancel(mayInterruptIfRunning);
	}
}
