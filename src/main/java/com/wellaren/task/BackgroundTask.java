/*
 * execute marks the task RUNNING and calls onPreExecute on the calling thread. It then hands the
 * work to an AsyncTask, which calls back into the subclass. status turns FINISHED on completion or
 * cancellation, so callers can check it before starting another run. AsyncTask needs execute to be
 * called on the UI thread.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the UI thread, one task at a time in the order they were started, and
 * the other callbacks on the UI thread.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	public Status status = Status.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return BackgroundTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				status = BackgroundTask.Status.FINISHED;
				BackgroundTask.this.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				status = BackgroundTask.Status.FINISHED;
				BackgroundTask.this.onCancelled();
			}
		}.execute(params);
	}
}
