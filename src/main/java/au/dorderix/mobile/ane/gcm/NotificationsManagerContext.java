/*
 * Context for the notification functions; it owns one NotificationsManager, built in the
 * constructor, which sends its events through this context. Unlike the root's getFunctions, this
 * one does not mark itself as root, so exception reports depend on setStaticContext from the
 * extension.
 */
package au.dorderix.mobile.ane.gcm;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.gcm.functions.NotificationsManagerClearLocalNotification;
import au.dorderix.mobile.ane.gcm.functions.NotificationsManagerInit;
import au.dorderix.mobile.ane.gcm.functions.NotificationsManagerPresentLocalNotification;
import au.dorderix.mobile.ane.gcm.functions.NotificationsManagerRegister;
import au.dorderix.mobile.ane.gcm.functions.NotificationsManagerSetBackgroundFlag;
import au.dorderix.mobile.ane.gcm.functions.NotificationsManagerUnregister;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class NotificationsManagerContext extends DorderixContext {

	private NotificationsManager _manager;

	public NotificationsManagerContext() {
		super();
		// Passing this before the constructor ends works because NotificationsManager's
		// constructor only stores it; init uses it later.
		_manager = new NotificationsManager(this);
	}

	public NotificationsManager getManager() {
		return _manager;
	};

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("init", new NotificationsManagerInit());
		functionMap.put("register", new NotificationsManagerRegister());
		functionMap.put("unregister", new NotificationsManagerUnregister());

		functionMap.put("presentLocalNotification", new NotificationsManagerPresentLocalNotification());
		functionMap.put("clearLocalNotification", new NotificationsManagerClearLocalNotification());

		functionMap.put("setBackgroundFlag", new NotificationsManagerSetBackgroundFlag());

		return functionMap;
	}

	@Override
	public void dispose() {
		// The null check makes a second dispose do nothing; after it, getManager returns null.
		if (_manager != null) {
			_manager.dispose();
			_manager = null;
		}
	}

}
