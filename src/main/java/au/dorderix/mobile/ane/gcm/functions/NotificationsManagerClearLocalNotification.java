/*
 * Forwards a native-extension call to the notifications manager's clearLocalNotification. It reads
 * no arguments, logs any failure and returns null.
 */
package au.dorderix.mobile.ane.gcm.functions;

import android.util.Log;

import au.dorderix.mobile.ane.gcm.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsManagerClearLocalNotification implements FREFunction {

  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    // The cast sits outside the try, so a context that is not a NotificationsManagerContext throws
    // to the caller and is not logged.
    NotificationsManagerContext notificationCtx = (NotificationsManagerContext) context;
    try {
      notificationCtx.getManager().clearLocalNotification();
    } catch (Exception e) {
      Log.e("NotificationsManagerClearLocalNotification","Error: " + e.getMessage());
    }

    return null;
  }
}
