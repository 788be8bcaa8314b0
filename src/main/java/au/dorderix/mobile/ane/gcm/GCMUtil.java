/*
 * Turns push message text into a system notification and removes it again. sendMessageNotification
 * extracts the alert text and sound flag and passes them on to presentMessageNotification. Tapping
 * the notification opens the app's launch activity. All notifications share one id, so each new
 * one replaces the last and clearMessageNotification removes it.
 */
package au.dorderix.mobile.ane.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtil {

	public static final int NOTIFICATION_ID = 1;

	public static void sendMessageNotification(Context context, String msg) {
		String alert;
		boolean playSound;

		try {
			JSONObject message = new JSONObject(msg);
			// The aps value is read as a string and parsed a second time, so it may be JSON text
			// nested as a string, e.g. {"aps":"{\"alert\":\"Hi\",\"sound\":\"x\"}"}.
			JSONObject aps = new JSONObject(message.getString("aps"));

			alert = aps.getString("alert");
			// Only the presence of a sound key counts; its value is ignored.
			playSound = aps.has("sound");
		} catch (JSONException je) {
			Log.d("GCMUtil", "Could not decode JSON message: " + je.getMessage());
			return;
		}

	    presentMessageNotification(context, alert, playSound);
	}

	public static void presentMessageNotification(Context context, String msg, boolean playSound) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> mainActivityClass = null;
		try {
			// A missing launch intent or class ends the method here and no notification is shown.
			mainActivityClass = Class.forName(launchIntent.getComponent().getClassName());
		} catch (Exception e) {
			/* ignore */
			return;
		}

	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Intent in = new Intent(context, mainActivityClass);
        // SINGLE_TOP reuses the activity already at the top instead of stacking a new one when the
        // notification is tapped.
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    PendingIntent pIntent = PendingIntent.getActivity(context, 0, in, 0);

	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
	        .setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()))
            .setContentTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	    	.setContentText(msg)
	        .setTicker(msg)
	        .setAutoCancel(true);

	    if (playSound) {
	        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        mBuilder.setSound(notificationSound);
	    }

	    mBuilder.setContentIntent(pIntent);
	    notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}

	public static void clearMessageNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}

}
