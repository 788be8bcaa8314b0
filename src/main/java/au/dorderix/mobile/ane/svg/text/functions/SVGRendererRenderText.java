/*
 * Lays out and renders a single string. The first argument is the text and the second is a
 * parameter object giving the box size, destination file, style, multiline flag and alignment. The
 * renderer hands back the spans it produced. These spans and the frame it was given become the
 * result, so the caller can see how the text was split and positioned; a null span list from the
 * renderer yields null.
 */
package au.dorderix.mobile.ane.svg.text.functions;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.SVGSize;
import au.dorderix.mobile.ane.svg.text.SVGStyle;
import au.dorderix.mobile.ane.svg.text.SVGTSpan;
import au.dorderix.mobile.ane.svg.text.SVGTextRenderer;
import au.dorderix.mobile.ane.svg.text.SVGTextRendererContext;
import au.dorderix.mobile.ane.svg.util.SVGFREUtil;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;

public class SVGRendererRenderText implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SVGTextRendererContext rendererCtx = (SVGTextRendererContext) context;
		// Stays null unless the renderer returns a list, and null here is what signals failure to
		// the caller.
		List<SVGTSpan> tspans = null;
		
		// text to render
		String text = ExtensionUtil.getString(args[0], "");
		
		// extract {width:_, height:_, file:_, style:_, multiline:_, align:_ } from argument
		FREObject freParams = args[1];
		
		// A missing width or height defaults to 0.
		SVGSize size			= new SVGSize();
		size.width				= ExtensionUtil.getNumber(freParams, "width", 0.0f);
		size.height 			= ExtensionUtil.getNumber(freParams, "height", 0.0f);
		String destFile 		= ExtensionUtil.getString(freParams, "file", null);
		// convertToStyle returns null when it is given null, so the renderer has to cope with a
		// null style.
		SVGStyle style 			= SVGFREUtil.convertToStyle(ExtensionUtil.getProperty(freParams, "style"));	
		boolean isMultiline 	= ExtensionUtil.getBoolean(freParams, "multiline", false);
		// Without an align property the text is left-aligned.
		int align 				= ExtensionUtil.getInteger(freParams, "align", SVGTextRenderer.SVGTextAlignLeft);
		SVGFrame frame 			= new SVGFrame();
		
		// render
		tspans = rendererCtx.getRenderer().renderText(text, isMultiline, align, destFile, style, size, frame);
	
		// prepare output
		return tspans != null ? SVGFREUtil.createSVGRenderResult(frame, tspans) : null;
	}
}
