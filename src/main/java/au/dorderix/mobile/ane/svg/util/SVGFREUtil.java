/*
 * Converts between the extension caller's plain objects and the renderer's span, style and frame
 * types. The convertTo methods read incoming spans and styles, falling back to defaults for absent
 * properties. createSVGRenderResult builds the outgoing object, which holds a rect and an optional
 * tspans array. Each span records either an absolute x or a relative dx, and the same holds for y
 * and dy. The choice made while reading is kept through the hasValid flags, so the output writes
 * back whichever form was supplied.
 */
package au.dorderix.mobile.ane.svg.util;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.text.SVGStyle;
import au.dorderix.mobile.ane.svg.text.SVGTSpan;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

public class SVGFREUtil {
	
	/**
	 * A null array gives null, and an empty array gives an empty list.
	 */
	public static List<SVGTSpan> convertToTSpanList(final FREArray freTSpans)
	{
		List<SVGTSpan> list = null;
		
		if (freTSpans != null) {
			try {
				long length = freTSpans.getLength();
				list		= new ArrayList<SVGTSpan>();
				
				// create list of text spans
				for (long i = 0; i < length; i++) {
					FREObject freTSpan = freTSpans.getObjectAt(i);
					SVGTSpan tspan = convertToTSpan(freTSpan);
					
					// add to list
					list.add(tspan);
				}
				
			} catch (Exception e) {
				// If any single element fails, the whole list is discarded rather than a partial
				// one being returned.
				list = null;
			}
		}
		
		return list;
	}

	public static SVGTSpan convertToTSpan(final FREObject freTSpan)
	{
		SVGTSpan tspan	= new SVGTSpan();
		FREObject freProp;
		
		// read from object: {style:Object, x:Number, dx:Number, y:Number, dy:Number, text:String }
		freProp			= ExtensionUtil.getProperty(freTSpan, "style");
		if (freProp != null) {
			tspan.style		= convertToStyle(freProp);
		}
		
		// try to get "x" property
		freProp			= ExtensionUtil.getProperty(freTSpan, "x");
		// An explicit x takes precedence. If x is present, dx is never read, even when the caller
		// also supplied it.
		if (freProp != null) {
			tspan.hasValidX	= true;
			tspan.x			= ExtensionUtil.getNumber(freProp, 0.0f);
		} else {
			tspan.dx		= ExtensionUtil.getNumber(freTSpan, "dx", 0.0f);
		}
		
		// try to get "y" property
		freProp			= ExtensionUtil.getProperty(freTSpan, "y");
		if (freProp != null) {
			tspan.hasValidY	= true;
			tspan.y			= ExtensionUtil.getNumber(freProp, 0.0f);
		} else {
			tspan.dy		= ExtensionUtil.getNumber(freTSpan, "dy", 0.0f);
		}
		
		// get text to display
		tspan.text			= ExtensionUtil.getString(freTSpan, "text", "");
		
		return tspan;
	}
	
	public static SVGStyle convertToStyle(final FREObject freStyle)
	{
		SVGStyle style = null;
		
		if (freStyle != null) {
			style = new SVGStyle();
			
			// extract { fontSize:Number, fontFile:String, fill:uint }
			style.fontSize				= ExtensionUtil.getNumber(freStyle, "fontSize", 12.0f);
			style.font					= ExtensionUtil.getString(freStyle, "fontFile", "");
			// The OR forces the alpha byte to fully opaque, so a caller's fill of 0x336699 becomes
			// 0xff336699. Any alpha the caller supplies is overwritten.
			style.fill					= ExtensionUtil.getInteger(freStyle, "fill", 0) | 0xff000000;
		}
		
		return style;
	}
	
	/**
	 * Pass null tspans to get a result with only rect, as the plain render function does.
	 */
	public static FREObject createSVGRenderResult(final SVGFrame frame, final List<SVGTSpan> tspans)
	{
		FREObject freResult;
		
		try {
			// create default result
			// { rect:{x:Number, y:Number, width:Number, height:Number}, tspans:Array }
			freResult = FREObject.newObject("Object", null);

			FREObject freRect = FREObject.newObject("Object", null);
			freRect.setProperty("x", 		FREObject.newObject(frame.origin.x));
			freRect.setProperty("y", 		FREObject.newObject(frame.origin.y));
			freRect.setProperty("width", 	FREObject.newObject(frame.size.width));
			freRect.setProperty("height",	FREObject.newObject(frame.size.height));
			
			freResult.setProperty("rect", 	freRect);
			
			// does this request need to return tspan?
			if (tspans != null) {
				int length		= tspans.size();
				FREArray freTspans = FREArray.newArray(length);
				
				// A separate long counter is kept because FREArray indexes with long while the
				// loop walks the list.
				long index 		= 0;
				for (SVGTSpan tspan : tspans) {
					FREObject freTspan = FREObject.newObject("Object", null);
					
					// set x, dx
					if (tspan.hasValidX) {
						freTspan.setProperty("x", FREObject.newObject(tspan.x));
					} else {
						freTspan.setProperty("dx", FREObject.newObject(tspan.dx));
					}
					
					// y or dy
					if (tspan.hasValidY) {
						freTspan.setProperty("y", FREObject.newObject(tspan.y));
					} else {
						freTspan.setProperty("dy", FREObject.newObject(tspan.dy));
					}
					
					
					
					// set text
					freTspan.setProperty("text", FREObject.newObject(tspan.text));
					
					// set to result array
					freTspans.setObjectAt(index++, freTspan);
				}
				
				freResult.setProperty("tspans", freTspans);
			}
						
		} catch (final Exception e) {
			// Any failure while building the object discards the partial result and returns null.
			freResult = null;
		}
		
		return freResult;
	}

}
