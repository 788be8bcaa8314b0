/*
 * Forwards a native-extension call to the notifications manager's init. It ignores any arguments,
 * logs failures to Android's error log and returns null.
 */
package au.dorderix.mobile.ane.gcm.functions;

import android.util.Log;

import au.dorderix.mobile.ane.gcm.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsManagerInit implements FREFunction {

  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    NotificationsManagerContext notificationCtx = (NotificationsManagerContext) context;
    try {
      // Any exception from init is logged and swallowed, so the caller gets no sign that setup
      // failed.
      notificationCtx.getManager().init();
    } catch (Exception e) {
      Log.e("NotificationsManagerCreate","Error: " + e.getMessage());
    }

    return null;
  }
}
