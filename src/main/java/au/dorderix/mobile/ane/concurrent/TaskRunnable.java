package au.dorderix.mobile.ane.concurrent;

/**
 * Background task run through TaskManager. Start it with execute, not run.
 */
public abstract class TaskRunnable implements Runnable {

	protected static final int STATE_TASK_PROGRESS = 1;
	protected static final int STATE_TASK_COMPLETE = 2;
	protected static final int STATE_TASK_INTERRUPTED = 3;

	private TaskManager _manager;

	private Thread _thread;

	private boolean _cancelled;

	private Object _result;
	private Object[] _params;

	protected abstract Object doInBackground(Object... params);

	protected abstract void onPostExecute(Object result);

	protected abstract void onExecutionRejected();

	protected abstract void onProgressUpdate(Object... progress);

	protected void onTaskInterrupted() {
	};

	protected final Object getResult() {
		return _result;
	}

	/**
	 * Executing Task
	 */

	public final void run() {

		// The worker thread is recorded under the manager lock so that cancel can interrupt it.
		synchronized (_manager) {
			_thread = Thread.currentThread();
		}

		// Backgrounds itself
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		_result = doInBackground(_params);

		// Params are released after use so the task no longer holds them.
		_params = null;

		// A cancelled task reports interrupted instead of complete, so onPostExecute is skipped.
		if (isCancelled()) {
			_manager.handleState(STATE_TASK_INTERRUPTED, this);
		} else {
			_manager.handleState(STATE_TASK_COMPLETE, this);
		}
	}

	protected final void publishProgress(Object... values) {
		_manager.handleState(STATE_TASK_PROGRESS, this, values);
	}

	/**
	 * Public Functions to Interface
	 */

	public final void execute(Object... params) {
		// Resetting the thread lets the same task be executed again.
		_thread = null;
		_cancelled = false;
		_params = params;
		_manager = TaskManager.getInstance();
		_manager.execute(this);
	}

	public final boolean isCancelled() {
		synchronized (_manager) {
			// A null thread means not started yet or already cancelled, and both count as
			// cancelled. The flag keeps a cancel made while the task still waits in the queue.
			return _cancelled || (_thread == null ? true : _thread.isInterrupted());
		}
	}

	public final void cancel() {
		synchronized (_manager) {
			_cancelled = true;
			if (_thread != null) {
				_thread.interrupt();
				// Clearing the thread keeps isCancelled true even if the interrupt flag is later
				// cleared.
				_thread = null;
			}
		}
	}

}
