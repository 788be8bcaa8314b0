package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetAlbumThumbnailFunction implements FREFunction {
	private static String TAG = "dorderix.GetAlbumThumbnailFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This gives us the ImageAssistant environment in which all of our image processing functions will live
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();		
		
		// Ignores its arguments. Unlike the other functions here, it has no try block, so an
		// exception is not routed through dispatchException.
		return ExtensionUtil.storedPhotoToDevicePhoto(assistant.browser.getAlbumThumbnail(), false);
	}
}
