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

		// Params are released after use so the task no longer holds them. The thread is
		// forgotten too: the pool may run another task on it, which a late cancel must not
		// interrupt.
		_params = null;
		synchronized (_manager) {
			_thread = null;
		}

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
			// The flag is set by every cancel, also one made while the task still waits in the
			// queue or after it has run.
			return _cancelled || (_thread != null && _thread.isInterrupted());
		}
	}

	public final void cancel() {
		synchronized (_manager) {
			_cancelled = true;
			if (_thread != null) {
				_thread.interrupt();
				// Cleared so that a second cancel interrupts nothing.
				_thread = null;
			}
		}
	}

}
