/*
 * Answers connectivity queries from the activity's ConnectivityManager and can watch for the
 * network coming back. Each query fetches the active NetworkInfo afresh and treats its absence as
 * no connection. The monitor is a one-shot receiver: startNetworkMonitor registers it, and on the
 * first connectivity broadcast that finds a connection, it unregisters itself through
 * stopNetworkMonitor and then dispatches an event through the shared extension context.
 */
package au.dorderix.mobile.ane.net.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;

public class NetworkAssistant {

	public static int TYPE_CONNECTION_UNAVAILABLE = 0;
	public static int TYPE_CONNECTION_WI_FI = 1;
	public static int TYPE_CONNECTION_MOBILE = 2;
	public static int TYPE_CONNECTION_UNKNOWN = 3;
	private ExtensionContext _context;
	private BroadcastReceiver _connectionReceiver;
	private static final String TAG = "dorderix.NetAssistant";

	public NetworkAssistant(ExtensionContext context) {
		_context = context;
		_connectionReceiver = null;
	}

	/**
	 * Returns null when there is no active network, so every caller here checks for null before
	 * using the result.
	 */
	private NetworkInfo getNetInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) _context.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	public boolean isAvailable() {
		NetworkInfo netInfo = getNetInfo();
		if (netInfo == null)
			return false;
		return netInfo.isAvailable();
	}

	public boolean isConnected() {
		NetworkInfo netInfo = getNetInfo();
		if (netInfo == null)
			return false;
		return netInfo.isConnected();
	}

	public int getConnectionType() {
		// The type starts as unavailable, so a null or unconnected network gives 0; a connected
		// Wi-Fi network gives 1, mobile gives 2, and any other type, such as ethernet, gives 3.
		int type = TYPE_CONNECTION_UNAVAILABLE;
		NetworkInfo netInfo = getNetInfo();

		if (netInfo != null && netInfo.isConnected()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				type = TYPE_CONNECTION_WI_FI;
			else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				type = TYPE_CONNECTION_MOBILE;
			else
				type = TYPE_CONNECTION_UNKNOWN;
		}
		return type;
	}

	public void startNetworkMonitor() {
		// The null check means repeated starts register only one receiver.
		if (_connectionReceiver == null) {
			Log.d(TAG, "startNetworkMonitor()");
			_connectionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					boolean noConn = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					// Broadcasts that report lost connectivity are ignored, so only a regained
					// connection is reported; the receiver removes itself first, so the event
					// fires once per start.
					if (!noConn) {
						if (NetworkAssistant.this.isConnected()) {
							NetworkAssistant.this.stopNetworkMonitor();
							NetworkAssistant.this._context.dispatchEvent("NetworkAssistant.connectionUpdated", null);
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			_context.getActivity().registerReceiver(_connectionReceiver, filter);
		}
	}

	public void stopNetworkMonitor() {
		// Clearing the field after unregistering makes a second stop do nothing, since
		// unregistering a receiver that is not registered throws.
		if (_connectionReceiver != null) {
			_context.getActivity().unregisterReceiver(_connectionReceiver);
			_connectionReceiver = null;
		}
	}
}
