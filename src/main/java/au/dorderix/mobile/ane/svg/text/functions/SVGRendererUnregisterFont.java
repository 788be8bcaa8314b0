/*
 * Removes a font file path, given as the first argument, from the renderer's font registry. It
 * returns null in every case, and any exception, such as a missing or non-string argument, is
 * caught and discarded.
 */
package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SVGRendererUnregisterFont implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		final SVGTextRendererContext rendererCtx = (SVGTextRendererContext) context;
		
		try {
			String fontFile = args[0].getAsString();
			rendererCtx.getRenderer().getFontRegistry().unregisterFont(fontFile);
		} catch (Exception e) {
		}
		
		return null;
	}
}
