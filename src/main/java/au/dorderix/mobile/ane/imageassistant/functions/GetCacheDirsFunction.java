package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

public class GetCacheDirsFunction implements FREFunction {
	private static String TAG = "dorderix.GetCacheDirsFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This gives us the ImageAssistant environment in which all of our image processing functions will live
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();
		
		FREArray result = null;
		
		try {
			// args[0] chooses whether the upload cache directory is included as well.
			boolean includeUploads = args[0].getAsBool();
			List<String> absolutePaths = assistant.browser.getCacheDirs(includeUploads);
			// A null list from the browser leaves the result null, so the AS3 side must handle
			// null as well as an empty array.
			if (absolutePaths != null) {
				result = FREArray.newArray(absolutePaths.size());
				for (int i = 0; i < absolutePaths.size(); i++) {
					result.setObjectAt(i, FREObject.newObject(absolutePaths.get(i)));
				}
			}
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
			result = null;
		}
		
		return result;		
	}
}
