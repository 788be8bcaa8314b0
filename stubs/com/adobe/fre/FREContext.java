// Stand-in for the AIR runtime's FREContext (com.adobe.fre): the AIR SDK is not served. Own code.
// The host that plays the runtime sets the activity and the listener that receives status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    /** Receives each status event that a context dispatches. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity _activity;
    private StatusEventListener _listener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return _activity;
    }

    /** Called by the host. */
    public void setActivity(Activity activity) {
        _activity = activity;
    }

    /** Called by the host. */
    public void setStatusEventListener(StatusEventListener listener) {
        _listener = listener;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        StatusEventListener listener = _listener;
        if (listener != null) {
            listener.onStatusEvent(code, level);
        }
    }
}
