/*
 * Creates the native contexts by type name. A "DorderixContext" request creates the root context
 * and stores it. Most other types are built only once a root exists, and they receive it through
 * setStaticContext so their exceptions are reported on the root. The image selection context also
 * needs an ImageAssistant context created earlier.
 */
package au.dorderix.mobile.ane;

import android.util.Log;

import au.dorderix.mobile.ane.gcm.NotificationsManagerContext;
import au.dorderix.mobile.ane.imageassistant.ImageAssistant;
import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;
import au.dorderix.mobile.ane.location.LocationManagerContext;
import au.dorderix.mobile.ane.net.cookies.ClearCookiesExtensionContext;
import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;
import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;
import au.dorderix.mobile.ane.net.transfer.TransferServerLocatorContext;
import au.dorderix.mobile.ane.net.upload.ImageUploaderContext;
import au.dorderix.mobile.ane.social.facebook.FacebookSDKContext;
import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DorderixExtension implements FREExtension {

	private static String TAG = "dorderix.Extension";

	private ImageAssistant _assistant;
	private DorderixContext _staticContext;

	@Override
	public void initialize() {
		Log.i(TAG ,"initialising");

		// Forgets any assistant and root from before, so child contexts requested before a new
		// root is created fail.
		_assistant = null;
		_staticContext = null;
	}

	@Override
	public FREContext createContext(String contextType) {
		Log.e(TAG, "Context type: " + contextType);
		FREContext context = null;
		DorderixContext childContext = null;

		// NOTE: doesn't need original context to work
		if ("com.mmp.ClearCookiesANE".equals(contextType)) {
			context = new ClearCookiesExtensionContext();
		} else if ("DorderixContext".equals(contextType)) {
			// Each request replaces the stored root, so later child contexts attach to the newest
			// one.
			_staticContext = new DorderixContext();
			context = _staticContext;
		} else {
			if (_staticContext != null) {
				if ("ImageAssistant".equals(contextType)) {
					ImageAssistantContext assistantCtx = new ImageAssistantContext();
					childContext = assistantCtx;
					context = childContext;
					// Kept so a later "ImageSelection" context can reuse this assistant's browser.
					_assistant = assistantCtx.getAssistant();
				} else if ("LocationManager".equals(contextType)) {
					childContext = new LocationManagerContext();
					context = childContext;
				} else if ("FTPClient".equals(contextType)) {
					childContext = new FTPClientManagerContext();
					context = childContext;
				} else if ("ImageUploader".equals(contextType)) {
					childContext = new ImageUploaderContext();
					context = childContext;
				} else if ("NetworkAssistant".equals(contextType)) {
					childContext = new NetworkAssistantContext();
					context = childContext;
				} else if ("TransferServerLocator".equals(contextType)) {
					childContext = new TransferServerLocatorContext();
					context = childContext;
				} else if ("NotificationsManager".equals(contextType)) {
					childContext = new NotificationsManagerContext();
					context = childContext;
				} else if ("SVGRenderer".equals(contextType)) {
					childContext = new SVGTextRendererContext();
					context = childContext;
				} else if ("ImageSelection".equals(contextType)) {
					// Without a prior ImageAssistant context there is no browser to share, so this
					// returns null without reaching the log line below.
					if (_assistant == null) return null;
					childContext = new GalleryControllerContext(_assistant.browser);
					context = childContext;
				} else if ("FacebookSDK".equals(contextType)) {
					childContext = new FacebookSDKContext();
					context = childContext;
				}
			}

			// context is set only in branches that also set childContext, so childContext is
			// non-null here; an unknown type or a missing root leaves both null and is logged.
			if (context != null) {
				childContext.setStaticContext(_staticContext);
			} else {
				Log.e(TAG, "Failed to create context: " + contextType);
			}
		}

		return context;
	}

	@Override
	public void dispose() {
		Log.i(TAG ,"disposing");
	}

}
