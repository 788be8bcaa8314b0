/*
 * Passes a string and a boolean from the caller to the notifications manager's
 * presentLocalNotification, then logs any failure and returns null.
 */
package au.dorderix.mobile.ane.gcm.functions;

import android.util.Log;

import au.dorderix.mobile.ane.gcm.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsManagerPresentLocalNotification implements FREFunction {

  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    NotificationsManagerContext notificationCtx = (NotificationsManagerContext) context;
    try {
      // Needs at least two arguments, with args[0] read as a string and args[1] as a boolean. A
      // short array or a wrong type throws inside the try and is only logged.
      notificationCtx.getManager().presentLocalNotification(args[0].getAsString(), args[1].getAsBool());
    } catch (Exception e) {
      Log.e("NotificationsManagerPresentLocalNotification","Error: " + e.getMessage());
    }

    return null;
  }
}
