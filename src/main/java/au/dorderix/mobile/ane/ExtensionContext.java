package au.dorderix.mobile.ane;

import android.app.Activity;

/**
 * What the managers need of the context that owns them: the app's activity, and the way back to
 * ActionScript through status events.
 */
public interface ExtensionContext {

	public Activity getActivity();

	public void dispatchEvent(String eventType, DorderixEventData data);

	public void dispatchException(Exception error, String fromMethod);

}
