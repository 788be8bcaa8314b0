/*
 * Hands the first argument, read as a string, to the notifications manager's register method.
 * Failures are logged and null is returned.
 */
package au.dorderix.mobile.ane.gcm.functions;

import android.util.Log;

import au.dorderix.mobile.ane.gcm.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NotificationsManagerRegister implements FREFunction {

  @Override
  public FREObject call(FREContext context, FREObject[] args) {
    NotificationsManagerContext notificationCtx = (NotificationsManagerContext)context;
    try{
      // An empty args array throws ArrayIndexOutOfBoundsException here, and the catch below logs
      // it like any other error.
      notificationCtx.getManager().register(args[0].getAsString());
    } catch (Exception e) {
      Log.e("dorderix.NotiManagerReg", "Error: " + e.getMessage());

    }

    return null;
  }
}
