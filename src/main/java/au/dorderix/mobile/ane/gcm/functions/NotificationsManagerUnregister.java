/*
 * Forwards a native-extension call to the notifications manager's unregister. It takes no
 * arguments, logs any exception and returns null.
 */
package au.dorderix.mobile.ane.gcm.functions;

import android.util.Log;

import au.dorderix.mobile.ane.gcm.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsManagerUnregister implements FREFunction {

  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    // The cast is outside the try, so a context of another type throws to the caller and is not
    // logged.
    NotificationsManagerContext notificationCtx = (NotificationsManagerContext) context;
    try {
      notificationCtx.getManager().unregister();
    } catch (Exception e) {
      Log.e("NotificationsManagerUnregister","Error: " + e.getMessage());
    }

    return null;
  }

}
