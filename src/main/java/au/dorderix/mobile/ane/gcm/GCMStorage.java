/*
 * Holds the latest push message and one delegate in a single shared instance, guarded by its lock.
 * setDelegate replays the stored message, so a message that arrives before any delegate is still
 * delivered. The message stays stored until clearMessage.
 */
package au.dorderix.mobile.ane.gcm;

public class GCMStorage {

	private static final GCMStorage instance = new GCMStorage();

	private String _lastMessage;
	private GCMStorageDelegate _delegate;

	public interface GCMStorageDelegate {
		public void messageReceived(final String msg);
	}

	/**
	 * Returns whether a delegate received the message; the delegate is called while the lock is
	 * held.
	 */
	public static boolean setMessage(String msg) {
		synchronized(instance) {
			instance._lastMessage = msg;
			if (instance._delegate != null) {
				instance._delegate.messageReceived(msg);
				return true;
			}
			return false;
		}
	}

	public static void clearMessage() {
		synchronized(instance) {
			instance._lastMessage = null;
		}
	}

	public static void setDelegate(GCMStorageDelegate delegate) {
		synchronized(instance) {
			instance.updateDelegate(delegate);
		}
	}

	private GCMStorage() {
		_lastMessage = null;
	}

	private void updateDelegate(GCMStorageDelegate delegate) {
		_delegate = delegate;
		if (_lastMessage != null && _delegate != null) {
			_delegate.messageReceived(_lastMessage);
		}
	}

}
