/*
 * Runs TaskRunnable work on one shared pool of five threads and delivers the task callbacks on the
 * main thread. Worker threads call handleState, which posts a message to a Handler on the main
 * looper. For progress the message object is a ProgressObject, and for every other state it is the
 * task itself. handleMessage casts on that basis, so both sides must change together.
 */
package au.dorderix.mobile.ane.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TaskManager {
	
	private static final TaskManager _instance = new TaskManager(5);
	
	protected static TaskManager getInstance() {
		return _instance;
	}
	
	private ExecutorService _executor;
	
	private TaskManager(int nThreads) {
		_executor = Executors.newFixedThreadPool(nThreads);
	}
	
	/**
	 * If the pool refuses the task, its rejection callback runs at once on the calling thread
	 * rather than on the main thread.
	 */
	protected void execute(TaskRunnable task) {
		try {
            _executor.execute(task);
        } catch (RejectedExecutionException e) {
            task.onExecutionRejected();
        }
	}
	
    private Handler _handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {

            	case TaskRunnable.STATE_TASK_PROGRESS: {
	                ProgressObject progressObj = (ProgressObject) inputMessage.obj;
	                TaskRunnable task = progressObj.task;
	                task.onProgressUpdate(progressObj.values);
                    break;
            	}
            	    
                case TaskRunnable.STATE_TASK_COMPLETE: {
	                TaskRunnable task = (TaskRunnable) inputMessage.obj;
	                // The result was stored by run on the worker thread before this message was
	                // posted.
	                task.onPostExecute(task.getResult());
                	break;
            	}
            	
            	case TaskRunnable.STATE_TASK_INTERRUPTED: {
	                TaskRunnable task = (TaskRunnable) inputMessage.obj;
                    task.onTaskInterrupted();
                }
                
                default:
                    super.handleMessage(inputMessage);
            }
        }
    };
    
    protected void handleState(int state, TaskRunnable task, Object... params) {
        switch (state) {
        	case TaskRunnable.STATE_TASK_PROGRESS: {
                _handler.obtainMessage(state, new ProgressObject(task, params)).sendToTarget();
                break;
        	}
        	
            default: 
                _handler.obtainMessage(state, task).sendToTarget();
                break;
        }
    }
    
    /**
     * Pairs a task with its progress values so both travel in one message.
     */
    private class ProgressObject {

        private TaskRunnable task;

        private Object[] values;

        private ProgressObject(TaskRunnable task, Object... params) {
            this.task = task;
            values = params;
        }
    }
}
