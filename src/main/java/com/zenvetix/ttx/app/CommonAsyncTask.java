package com.zenvetix.ttx.app;

import android.os.AsyncTask;
import android.os.Build;

/**
 * This class add support with to execute property {@link #executeTask(Object...)}.
 * 
 * 
 * @param <Params>
 *            the type of the parameters sent to the task upon execution
 * @param <Progress>
 *            the type of the progress units published during the background
 *            computation
 * @param <Result>
 *            the type of the result of the background computation
 */
public abstract class CommonAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * <p>
	 * use executeTask instead of {@link #execute} or
	 * {@link #executeOnExecutor}. For executeOnExecutor requiring sdk version >=
	 * 11, execute will be called instead if sdk version < 11 </p>
	 * 
	 * @param params
	 */
	public void executeTask(Params... params) {
		// From API 11, plain execute() runs all tasks one after another on a single background
		// thread. Using the thread pool keeps tasks running in parallel.
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

		} else {
			// Below API 11 executeOnExecutor does not exist. There, execute() already runs tasks
			// on a pool.
			execute(params);
		}
	}

}
