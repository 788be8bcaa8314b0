/*
 * Event type names for image selection, each prefixed with "ImageSelection.". They cover selection
 * changes and requests for image info, thumbnails and sharing.
 */
package au.dorderix.mobile.ane.events;

public class NativeImageSelectionEvent {
	
	public static final String IMAGE_SELECTED = "ImageSelection.ImageSelected";
	public static final String IMAGE_RESELECTED = "ImageSelection.ImageReselected";
	public static final String IMAGE_DESELECTED = "ImageSelection.ImageDeselected";
	
	public static final String ALL_IMAGES_SELECTED = "ImageSelection.AllImagesSelected";
	public static final String IMAGE_SELECTION_PREVENTED = "ImageSelection.ImageSelectionPrevented";

	/**
	 * Info and thumbnail requests each have a matching cancel name; sharing has none.
	 */
	public static final String IMAGE_INFO_REQUESTED = "ImageSelection.ImageInfoRequested";
	public static final String IMAGE_INFO_REQUEST_CANCELED = "ImageSelection.ImageInfoRequestCanceled";
	public static final String IMAGE_THUMB_REQUESTED = "ImageSelection.ImageThumbRequested";
	public static final String IMAGE_THUMB_REQUEST_CANCELED = "ImageSelection.ImageThumbRequestCanceled";
	public static final String IMAGE_SHARING_REQUESTED = "ImageSelection.ImageSharingRequested";
	
}
