/*
 * Formats an epoch-millisecond number from ActionScript with the device's locale date format, and
 * when the second argument is true appends a space and the locale time format; any exception
 * yields a null result.
 */
package au.dorderix.mobile.ane.util;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.text.DateFormat;
import java.util.Date;

public class DateFormatterFormat implements FREFunction 
{

	public DateFormatterFormat() 
	{
	}

	@Override
	public FREObject call(FREContext ctx, FREObject[] args) 
	{
		FREObject res = null;
		try
		{
			// The number arrives as a double and is cast to long, so fractional milliseconds are
			// dropped.
			long time = (long)args[0].getAsDouble();
			boolean includeTime = args[1].getAsBool();
			Date date = new Date(time);
			DateFormat df = android.text.format.DateFormat.getDateFormat(ctx.getActivity().getApplicationContext());
			if(includeTime)
			{
				DateFormat tf = android.text.format.DateFormat.getTimeFormat(ctx.getActivity().getApplicationContext());
				res = FREObject.newObject(df.format(date) + " " + tf.format(date));
			}
			else
			{
				res = FREObject.newObject(df.format(date));
			}
		}
		catch(Exception e)
		{
			// Nothing
		}
		return res;
	}

	
}
