package au.dorderix.mobile.ane.imageassistant;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.imageassistant.scale.ImageResizer;
import au.dorderix.mobile.ane.imageassistant.store.MediaStoreBrowser;

/**
 * Holds one media store browser for its whole life and creates the resizer only when it is first
 * needed.
 */
public class ImageAssistant {
	private static final String TAG = "dorderix.ImageAssistant";
	private ExtensionContext extensionContext;
	public final MediaStoreBrowser browser;
	
	private ImageResizer resizer;
	
	/**
	 * Initialises the assistant with the thumbnail and design sizes (we don't need to initialise the upload size since
	 * that is supplied with every upload process request).
	 * @param thumbnailSize
	 * @param designSize
	 */
	public void initialise(int thumbnailSize, int designSize) {
		this.browser.setThumbnailSize(thumbnailSize);		
		this.browser.setDesignSize(designSize);
	}	
	
	public void resizeImage(String sourcePath, String destPath, int scaleMode, int maxWidth, 
			int maxHeight, int compressionQuality) {
		// The resizer is built on the first resize request and reused after that, so an assistant
		// that never resizes never constructs one.
		if (this.resizer == null) {
			this.resizer = new ImageResizer(this.extensionContext);
		}
		
		this.resizer.resizeImage(new ImageResizer.ResizeParams(sourcePath, destPath, scaleMode, maxWidth, maxHeight, 
				compressionQuality));
	}
	
	public ImageAssistant(ExtensionContext context) {
		this.extensionContext = context;
		this.browser = new MediaStoreBrowser(this.extensionContext);
		
		this.resizer = null;
	}
}
