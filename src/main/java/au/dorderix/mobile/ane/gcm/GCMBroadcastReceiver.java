package au.dorderix.mobile.ane.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a GCM push (com.google.android.c2dm.intent.RECEIVE) and hands its string extras, as one
 * JSON object, to GCMStorage.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) return;

		JSONObject message = new JSONObject();
		try {
			for (String key : extras.keySet()) {
				String value = extras.getString(key);
				if (value != null) message.put(key, value);
			}
		} catch (JSONException e) {
			return;
		}
		GCMStorage.setMessage(message.toString());
	}

}
