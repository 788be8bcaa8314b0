/*
 * Connects push messages to the extension context. init must run first: it captures the
 * application context, builds a main-thread Handler and registers as the GCMStorage delegate. Each
 * incoming message goes through that Handler. In the background it becomes a system notification
 * and is kept as pending; in the foreground it is sent at once as a NOTIFICATION_RECEIVED event.
 * register and unregister check that Play services are available, then call GoogleCloudMessaging
 * on AsyncTask threads.
 */
package au.dorderix.mobile.ane.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.events.NotificationEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class NotificationsManager implements GCMStorage.GCMStorageDelegate {

	private static final String TAG = "dorderix.NotiManager";

	public static final int NOTIFICATION_ID = 1;

	private static final int MESSAGE_RECEIVED = 1;

	private ExtensionContext _context;

	private Handler _handler;
	private Context _appContext;

	private GoogleCloudMessaging _gcm;
	private String _pendingMessage;

	/**
	 * Written by setIsRunningInBackground and read by the main-thread handler; it starts false, so
	 * messages count as foreground until told otherwise.
	 */
	private boolean _isRunningInBackground;

	public void setIsRunningInBackground(boolean value)
	{
		// Repeated calls with the same value do nothing; only a change to foreground flushes the
		// pending message.
		if (_isRunningInBackground != value)
		{
			_isRunningInBackground = value;

			if (!_isRunningInBackground)
				onMovedToForeground();
		}
	}

	public NotificationsManager(ExtensionContext context) {
		_context = context;
	}

	public void init() {
		Log.d(TAG, "init()");

		_appContext = _context.getActivity().getApplicationContext();
		_pendingMessage = null;

		_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message inputMessage) {
				switch (inputMessage.what) {
					case MESSAGE_RECEIVED: {
						String msg = (String) inputMessage.obj;
						// Clears the stored copy so a later setDelegate does not replay a message
						// already handled.
						GCMStorage.clearMessage();

						if( _isRunningInBackground) {
							// send a notification
							GCMUtil.sendMessageNotification(_context.getActivity().getApplicationContext(), msg);

							// store the pending message to fire Notification event if it comes to the foreground
							_pendingMessage = msg;
						} else {
							// Clear local notifications
							GCMUtil.clearMessageNotification(_context.getActivity());

							// send immediate event if in foreground
							_context.dispatchEvent(NotificationEvent.NOTIFICATION_RECEIVED,
									new DorderixEventData().put("message", msg));
						}
						break;
					}
					default:
						super.handleMessage(inputMessage);
				}
			}
		};

		// Set last because a stored message is replayed at once and needs the handler to exist.
		GCMStorage.setDelegate(this);
	}

	public void register(String senderID) {
		Log.d(TAG, "register: " + senderID);

		// When services are unavailable, this sends REGISTRATION_FAILED itself and no task starts.
		if (servicesAvailable(NotificationEvent.REGISTRATION_FAILED)) {

			new AsyncTask<String, Void, String>(){
				@Override
				protected String doInBackground(String... params) {
					String regID = null;
					String sender = params[0];
					try {
						if (_gcm == null) {
							_gcm = GoogleCloudMessaging.getInstance(_appContext);
						}
						// Runs off the main thread; an IOException leaves regID null, which
						// onPostExecute reports as REGISTRATION_FAILED.
						regID = _gcm.register(sender);
					} catch (IOException ex) {
						Log.d(TAG, "Error :" + ex.getMessage());
					}
					return regID;
				}

				@Override
				protected void onPostExecute(String regID) {
					if (regID != null) {
						_context.dispatchEvent(NotificationEvent.REGISTRATION_COMPLETE,
								new DorderixEventData().put("registrationId", regID));
					} else {
						_context.dispatchEvent(NotificationEvent.REGISTRATION_FAILED, null);
					}
				}
			}.execute(senderID);

		}

	}

	public void unregister() {
		// Passing null means unavailable services are not reported; unregister errors are only
		// logged.
		if (servicesAvailable(null)) {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					if (_gcm == null) {
						_gcm = GoogleCloudMessaging.getInstance(_appContext);
					}
					try {
						_gcm.unregister();
					} catch (IOException ex) {
						Log.d(TAG, "Error :" + ex.getMessage());
					}
					return true;
				}
			}.execute();
		}
	}

	public void presentLocalNotification(String msg, boolean playSound) {
		GCMUtil.presentMessageNotification(_context.getActivity().getApplicationContext(), msg, playSound);
	}

	public void clearLocalNotification() {
		GCMUtil.clearMessageNotification(_context.getActivity());
	}

	private boolean servicesAvailable(String errorEventType) {
		Log.d(TAG, "servicesAvailable()");
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_context.getActivity());
		boolean available = false;
		if(resultCode == ConnectionResult.SUCCESS) {
			Log.d(TAG, "Google Play services available");
			available = true;
		} else {
			Log.d(TAG, "Google Play services unavailable");
			if (errorEventType != null) {
				_context.dispatchEvent(errorEventType, null);
			}
		}
		return available;
	}

	public void dispose() {
		GCMStorage.setDelegate(null);
	}

	@Override
	public void messageReceived(final String msg) {
        // May run on the thread that called GCMStorage, under its lock, so the work is posted to
        // the main-thread handler.
        _handler.obtainMessage(MESSAGE_RECEIVED, msg).sendToTarget();
	}

	private void onMovedToForeground() {
		if( _pendingMessage != null) {

			final String msg = _pendingMessage;
			// Cleared before dispatch so the message is delivered once.
			_pendingMessage = null;

			// Clear local notifications
			GCMUtil.clearMessageNotification(_context.getActivity());

			_context.dispatchEvent(NotificationEvent.NOTIFICATION_RECEIVED,
					new DorderixEventData().put("message", msg));
		}
	}

}
