package au.dorderix.mobile.ane.imageassistant.store;

/**
 * Receives the photos of an album as MediaStoreBrowser enumerates them.
 */
public interface PhotosEnumerationHandler {

	public void onPhotoEnumerated(StoredPhoto photo, String albumId);

	public void onEnumerationComplete(String albumId);

	public void onEnumerationFailed();

}
