/*
 * Converts the albums held by the shared assistant's media store browser into an array of AS3
 * DeviceAlbum objects. Each Album's id, name and count are copied into the AS3 properties id, name
 * and imageCount. On any failure the exception is dispatched through the context and the caller
 * receives null.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;
import au.dorderix.mobile.ane.imageassistant.store.Album;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

/**
 * Retrieves the list of albums on the device.
 * 
 *
 */
public class GetAlbumsFunction implements FREFunction {
	/**
	 * The fully qualified AS3 class name serves as the array's element type and is also used to
	 * construct each element.
	 */
	private static final String AS3_FQCN_DEVICE_ALBUM = "au.dorderix.mobile.ane.DeviceAlbum";
	private static String TAG = "dorderix.GetAlbumsFunction";

	/** {@inheritDoc} **/
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This gives us the ImageAssistant environment in which all of our image processing functions will live
		ImageAssistantContext iac = (ImageAssistantContext)context;
		ImageAssistant assistant = iac.getAssistant();		
		
		FREArray result= null;
		
		try {
			List<Album> albums = assistant.browser.getAlbums();
			
			int count = albums.size();
			// The array is sized to the album count, so an empty album list yields an empty array
			// rather than null.
			result = FREArray.newArray(AS3_FQCN_DEVICE_ALBUM, count, false);
			
			for(int i = 0; i < count; i++) {
				Album album = albums.get(i);
				
				FREObject deviceAlbum = FREObject.newObject(AS3_FQCN_DEVICE_ALBUM, null);
				FREObject propertyValue = FREObject.newObject(album.id);
				deviceAlbum.setProperty("id", propertyValue);
				propertyValue = FREObject.newObject(album.name);
				deviceAlbum.setProperty("name", propertyValue);
				// The Java field count is exposed to AS3 under the different name imageCount.
				propertyValue = FREObject.newObject(album.count);
				deviceAlbum.setProperty("imageCount", propertyValue);
				
				result.setObjectAt(i, deviceAlbum);
			}			
		} catch (Exception e) {
			iac.dispatchException(e, TAG);
			// Any partly filled array is dropped, so the caller sees null rather than a partial
			// list.
			result = null;
		}
		
		return result;
	}
}
