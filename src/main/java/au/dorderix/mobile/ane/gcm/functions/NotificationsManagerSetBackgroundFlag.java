/*
 * Sets the notifications manager's running-in-background flag from the caller's first argument,
 * read as a boolean. Errors are logged and null is returned.
 */
package au.dorderix.mobile.ane.gcm.functions;

import android.util.Log;

import au.dorderix.mobile.ane.gcm.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsManagerSetBackgroundFlag implements FREFunction {

  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    NotificationsManagerContext notificationCtx = (NotificationsManagerContext) context;
    try {
      // The value passed replaces the previous flag. A missing or non-boolean argument throws
      // before the setter runs, so the flag stays unchanged.
      notificationCtx.getManager().setIsRunningInBackground(args[0].getAsBool());
    } catch (Exception e) {
      Log.e("NotificationsManagerSetBgFlag","Error: " + e.getMessage());
    }

    return null;
  }
}
