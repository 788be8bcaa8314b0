/*
 * Registers a font with the renderer owned by the calling context: it reads a font file path from
 * the first argument, passes it to the renderer's font registry and wraps the registry's return
 * value for the caller. Any exception, such as a missing argument, leaves the result null.
 */
package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SVGRendererRegisterFont implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		final SVGTextRendererContext rendererCtx = (SVGTextRendererContext) context;
		FREObject object = null;
		
		try {
			String fontFile = args[0].getAsString();
			
			object = FREObject.newObject(rendererCtx.getRenderer().getFontRegistry().registerFont(fontFile));
			
		} catch (Exception e) {
		}
		
		return object;
	}
}
