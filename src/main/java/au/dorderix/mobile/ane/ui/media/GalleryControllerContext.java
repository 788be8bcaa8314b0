/*
 * Native-extension context for the image gallery. Construction creates a single
 * GalleryViewController, passing it this context and the media store browser. The controller is
 * exposed to the function objects through getController. getFunctions maps each caller-visible
 * name to a handler, and the handlers reach the controller through this context. dispose releases
 * the controller and drops the reference, so getController returns null from then on.
 */
package au.dorderix.mobile.ane.ui.media;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.imageassistant.store.MediaStoreBrowser;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCancelDisplay;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCancelSelectAll;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionClearUncommittedSelections;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionClosePreview;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCommitSelections;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionCreateView;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDeselectAll;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDeselectImages;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDisplayDeviceAlbum;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDisplayOnlineAlbum;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionDisposeView;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionGetNewImagesSelected;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionHideSelectedImages;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionInit;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionIsPreviewing;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionSelectAll;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionSetSelectionAllowed;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionSetVisibility;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionShowSelectedImages;
import au.dorderix.mobile.ane.ui.media.functions.ImageSelectionUpdateImageAt;
import au.dorderix.mobile.ane.ui.media.functions.ImageSetImageThumbnail;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class GalleryControllerContext extends DorderixContext {
	/**
	 * Set only in the constructor and cleared by dispose; handlers called after dispose see null.
	 */
	private GalleryViewController 					_controller;
	
	public GalleryViewController getController() {
		return _controller;
	}

	public GalleryControllerContext(MediaStoreBrowser mediaStoreBrowser) {
		// this is passed in before the constructor has finished, so the controller should not
		// depend on state of this context that is not yet set.
		_controller = new GalleryViewController(this, mediaStoreBrowser);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a fresh map with new handler instances, so handlers cannot share state
		// through being reused across calls.
		Map<String, FREFunction> functionMap	= new HashMap<String, FREFunction>();
		
		// The key is the name the caller invokes and need not match the class name. For example,
		// getNewSelectedImages is served by ImageSelectionGetNewImagesSelected, and
		// setImageThumbnail by ImageSetImageThumbnail. Renaming a class therefore leaves the
		// caller-facing name unchanged, while changing a key breaks callers that use the old name.
		functionMap.put("init", 				new ImageSelectionInit()); 
		functionMap.put("createView", 			new ImageSelectionCreateView());
		functionMap.put("displayDeviceAlbum", 	new ImageSelectionDisplayDeviceAlbum());
		functionMap.put("displayOnlineAlbum", 	new ImageSelectionDisplayOnlineAlbum());
		functionMap.put("cancelDisplay", 		new ImageSelectionCancelDisplay());
		functionMap.put("showSelectedImages", 	new ImageSelectionShowSelectedImages());
		functionMap.put("hideSelectedImages", 	new ImageSelectionHideSelectedImages());
		functionMap.put("updateImageAt", 		new ImageSelectionUpdateImageAt());
		functionMap.put("setImageThumbnail", 	new ImageSetImageThumbnail());
		functionMap.put("setVisibility", 		new ImageSelectionSetVisibility());
		functionMap.put("isPreviewing", 		new ImageSelectionIsPreviewing());
		functionMap.put("closePreview", 		new ImageSelectionClosePreview());
		// Selection-related entries (select all, cancel select all, deselect, commit and clear
		// uncommitted) are separate handlers. Any ordering between them, such as committing before
		// clearing, is left to the caller and the controller rather than enforced here.
		functionMap.put("selectAllImages", 		new ImageSelectionSelectAll());
		functionMap.put("setSelectionAllowed",	new ImageSelectionSetSelectionAllowed());
		functionMap.put("cancelSelectAll", 		new ImageSelectionCancelSelectAll());
		functionMap.put("deselectAllImages", 	new ImageSelectionDeselectAll());
		functionMap.put("deselectImages", 		new ImageSelectionDeselectImages());
		functionMap.put("getNewSelectedImages",	new ImageSelectionGetNewImagesSelected());
		// disposeView is a caller-invoked function, distinct from dispose below; it does not clear
		// the controller held by this context.
		functionMap.put("disposeView", 			new ImageSelectionDisposeView());
		functionMap.put("commitSelections",		new ImageSelectionCommitSelections());
		functionMap.put("clearUncommittedSelections", new ImageSelectionClearUncommittedSelections());

		
		return functionMap;
	}
	
	/**
	 * Disposes the gallery controller and releases it.
	 */
	@Override
	public void dispose() {
		// The null check makes repeated dispose calls harmless, because only the first one reaches
		// the controller.
		if (_controller != null) {
			_controller.dispose();
			_controller = null;
		}
	}
}
