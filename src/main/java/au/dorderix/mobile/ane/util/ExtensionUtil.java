/*
 * Converts stored photo records into ActionScript photo objects and typed vectors, and reads typed
 * values from ActionScript objects with a fallback default. The vector builders size a vector to
 * the list and fill it slot by slot, the photo ones through storedPhotoToDevicePhoto, which can
 * also flag the source photo as handed to ActionScript. The value readers go through getProperty
 * and swallow every failure, so a missing, non-owned or unconvertible value gives the supplied
 * default instead of an exception.
 */
package au.dorderix.mobile.ane.util;

import android.util.Log;

import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;
import au.dorderix.mobile.ane.ui.media.GalleryImage;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.List;

public class ExtensionUtil 
{
	/**
	 * ActionScript class name used both to create each photo object and as the element type of
	 * photo vectors.
	 */
	public static final String AS3_FQCN_DEVICE_PHOTO = "au.dorderix.mobile.ane.DevicePhoto";
	
	private static String TAG = "dorderix.ExtensionUtil";
	
	
	/**
	 * Returns null for a null photo; if a property set throws, the error is logged, the partly
	 * filled object is still returned and isAS3Available stays unchanged.
	 */
	public static FREObject storedPhotoToDevicePhoto(StoredPhoto photo, boolean markAsAS3Available)
	{
		FREObject photoObj = null;
		
		if(photo != null)
			try
			{
				photoObj = FREObject.newObject(AS3_FQCN_DEVICE_PHOTO, null);
				photoObj.setProperty("index", FREObject.newObject(photo.index));
				photoObj.setProperty("nativeUrl", FREObject.newObject(photo.getFullSizeLocation()));
				// thumbUrl is assigned only when a thumbnail file exists.
				if(photo.getThumbnailExists()) photoObj.setProperty("thumbUrl", FREObject.newObject(photo.getThumbLocation()));
				photoObj.setProperty("orientation", FREObject.newObject(photo.getOrientation()));
				photoObj.setProperty("width", FREObject.newObject(photo.originalSize.width));
				photoObj.setProperty("height", FREObject.newObject(photo.originalSize.height));
				photoObj.setProperty("creationDate", FREObject.newObject(photo.getCreationDate()));
				
				if(markAsAS3Available)
					photo.isAS3Available = true;
			}
			catch(Exception e)
			{
				Log.e(TAG, "storedPhotoToDevicePhoto", e);
			}
		
		return photoObj;
	}
	
	
	/**
	 * Builds a String vector of each photo's full-size location; null for a null list, and on
	 * failure whatever was filled before the error.
	 */
	public static FREArray storedPhotosToIdsVector(List<StoredPhoto> photos)
	{
		FREArray vector = null;
		
		if(photos != null)
			try
			{
				vector = FREArray.newArray("String", photos.size(), false);
				
				for(int i = 0; i < photos.size(); i++)
				{
					StoredPhoto photo = photos.get(i);
					
					FREObject idObj = FREObject.newObject(photo.getFullSizeLocation());
					vector.setObjectAt(i, idObj);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "storedPhotosToIdsVector", e);
			}
		
		return vector;
	}
	
	
	/**
	 * Like storedPhotosToIdsVector but with full photo objects; a null list element leaves a null
	 * slot, since storedPhotoToDevicePhoto returns null for it.
	 */
	public static FREArray storedPhotosToVector(List<StoredPhoto> photos, boolean markAsAS3Available)
	{
		FREArray vector = null;
		
		if(photos != null)
			try
			{
				vector = FREArray.newArray(AS3_FQCN_DEVICE_PHOTO, photos.size(), false);
				
				for(int i = 0; i < photos.size(); i++)
				{
					StoredPhoto photo = photos.get(i);
					
					FREObject photoObj = storedPhotoToDevicePhoto(photo, markAsAS3Available);
					vector.setObjectAt(i, photoObj);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "storedPhotosToVector", e);
			}
		
		return vector;
	}
	
	
	public static FREArray galleryImagesToVector(List<GalleryImage> images, boolean markAsAS3Available)
	{
		FREArray vector = null;
		
		if(images != null)
			try
			{
				vector = FREArray.newArray(AS3_FQCN_DEVICE_PHOTO, images.size(), false);
				
				for(int i = 0; i < images.size(); i++)
				{
					StoredPhoto photo = images.get(i).getStoredPhoto();
					
					FREObject photoObj = storedPhotoToDevicePhoto(photo, markAsAS3Available);
					vector.setObjectAt(i, photoObj);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "storedPhotosToVector", e);
			}
		
		return vector;
	}
	
	
	/**
	 * Gives null when freObj is null, when hasOwnProperty is false or cannot be evaluated, or when
	 * any call throws, so inherited properties are never read.
	 */
	public static FREObject getProperty(FREObject freObj, String propName)
	{
		FREObject property = null;
		
		if(freObj != null)
			try
			{
				FREObject freProp = FREObject.newObject(propName);
				boolean propOwned = getBoolean(freObj.callMethod("hasOwnProperty", new FREObject[] { freProp }), false);
				if(propOwned)
					property = freObj.getProperty(propName);
			}
			catch(Exception e)
			{
				// nothing
			}
		
		return property;
	}
	
	
	public static String getString(FREObject freObj, String propName, String defaultValue)
	{
		return getString(getProperty(freObj, propName), defaultValue);
	}
	
	
	/**
	 * Keeps defaultValue when freObj is null or getAsString throws, such as on a type mismatch.
	 */
	public static String getString(FREObject freObj, String defaultValue)
	{
		if(freObj != null)
			try { defaultValue = freObj.getAsString(); }
			catch(Exception e) { /* nothing */ }
		
		return defaultValue;
	}
	
	
	public static float getNumber(FREObject freObj, String propName, float defaultValue)
	{
		return getNumber(getProperty(freObj, propName), defaultValue);
	}
	
	
	/**
	 * The ActionScript Number is read as a double and narrowed to float, so large or very precise
	 * values lose precision.
	 */
	public static float getNumber(FREObject freObj, float defaultValue)
	{
		if(freObj != null)
			try { defaultValue = (float)freObj.getAsDouble(); }
			catch(Exception e) { /* nothing */ }
		
		return defaultValue;
	}
	
	
	public static int getInteger(FREObject freObj, String propName, int defaultValue)
	{
		return getInteger(getProperty(freObj, propName), defaultValue);
	}
	
	
	public static int getInteger(FREObject freObj, int defaultValue)
	{
		if(freObj != null)
			try { defaultValue = freObj.getAsInt(); }
			catch(Exception e) { /* nothing */ }
		
		return defaultValue;
	}
	
	
	public static boolean getBoolean(FREObject freObj, String propName, boolean defaultValue)
	{
		return getBoolean(getProperty(freObj, propName), defaultValue);
	}
	
	
	public static boolean getBoolean(FREObject freObj, boolean defaultValue)
	{
		if(freObj != null)
			try { defaultValue = freObj.getAsBool(); }
			catch(Exception e) { /* nothing */ }
		
		return defaultValue;
	}

}
