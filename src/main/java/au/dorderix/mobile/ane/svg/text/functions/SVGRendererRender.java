/*
 * Renders a caller-built list of text spans to a destination file. The three arguments are a span
 * array, a file path and a base style object; SVGFREUtil converts them and the context's renderer
 * does the work. The result carries only the bounding rectangle, or is null when render reports
 * failure.
 */
package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.text.SVGStyle;
import au.dorderix.mobile.ane.svg.text.SVGTSpan;
import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;
import au.dorderix.mobile.ane.svg.util.SVGFREUtil;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

public class SVGRendererRender implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// A span array that fails to convert reaches render as a null list, and a null style
		// argument reaches it as a null style.
		final SVGTextRendererContext rendererCtx = (SVGTextRendererContext) context;
		
		// read all tspans
		List<SVGTSpan> tspans = SVGFREUtil.convertToTSpanList((FREArray) args[0]);
		
		// get file location
		String destFile 	= ExtensionUtil.getString(args[1], null);
		// get text style
		SVGStyle baseStyle 	= SVGFREUtil.convertToStyle(args[2]);
		// The empty frame is passed into render and read afterwards to build the result rectangle.
		SVGFrame frame 		= new SVGFrame();
		
		// render
		boolean success = rendererCtx.getRenderer().render(tspans, destFile, baseStyle, frame);
	
		// prepare output
		return success ? SVGFREUtil.createSVGRenderResult(frame, null) : null;
	}
}
