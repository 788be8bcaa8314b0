/*
 * Points the shared temp directory at the activity's cache directory and the media cache at its
 * app-specific external files directory; nothing is returned to ActionScript.
 */
package au.dorderix.mobile.ane.util;

import au.dorderix.mobile.ane.imageassistant.store.MediaStoreBrowser;
import au.dorderix.util.FileUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InitExtensionFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext ctx, FREObject[] args )
	{
		FileUtil.setTempDirectory(ctx.getActivity().getCacheDir());
		MediaStoreBrowser.initMediaCache(ctx.getActivity().getExternalFilesDir(null));
		return null;
	}

}
