package au.dorderix.mobile.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Utility class for scheduling a Runnable task.<br/>The Runnable task is run on the Main/UI Thread.
 */
public class RunnableTimeout
{
    /** Handler for posting tasks on the Main thread. */
    private static Handler _handler = new Handler(Looper.getMainLooper());

    /** The Runnable task to run when the timeout occurs. */
    private Runnable _task;

    /**
     * Any pending task is cancelled first, so only one task is ever waiting.
     */
    public void schedule(Runnable task, long delay)
    {
        stop();
        _task = task;
        _handler.postDelayed(_task, delay);
    }

    /**
     * Does nothing after stop(). After the task has run, _task is still held, so it is posted
     * again.
     */
    public void reset(long delay)
    {
        if(_task != null)
        {
            _handler.removeCallbacks(_task);
            _handler.postDelayed(_task, delay);
        }
    }

    public void stop()
    {
        if(_task != null)
        {
            _handler.removeCallbacks(_task);
            _task = null;
        }
    }
}
