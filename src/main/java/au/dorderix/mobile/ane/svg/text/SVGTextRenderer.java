/*
 * Draws runs of text with registered fonts into a transparent PNG file and reports where that
 * image sits relative to the text's own coordinates. renderText takes a plain string and either
 * wraps it into positioned runs with generateTSpans or makes one unpositioned run, then passes the
 * runs to render. render measures every run in a first pass to find the overall bounds, creates a
 * bitmap padded by the largest ascent, draws every run in a second pass and writes the file. Both
 * passes read fonts from the same registry, which must already hold every font the runs name.
 */
package au.dorderix.mobile.ane.svg.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.SVGSize;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SVGTextRenderer
{
    /**
     * Alignment codes for renderText and generateTSpans: left places lines at x 0, right puts each
     * line's end at the widest line's width, and any other value is treated as center.
     */
    public static final int SVGTextAlignLeft = 0;
    public static final int SVGTextAlignRight = 1;
    public static final int SVGTextAlignCenter = 2;
    
    /**
     * Owned registry; fonts must be registered here before rendering, and dispose clears it.
     */
    private SVGFontRegistry _fontRegistry;
    
    public SVGTextRenderer()
    {
        _fontRegistry = new SVGFontRegistry();
    }
    
    public SVGFontRegistry getFontRegistry()
    {
        return _fontRegistry;
    }
    
    public void dispose()
    {
        _fontRegistry.unregisterFonts();
    }
    
    /**
     * Returns false when destFile is empty, a run names an unregistered font, the bitmap cannot be
     * created or writing the PNG fails, and frame is then not updated; on success frame, if
     * non-null, receives the image offset and the text extent.
     */
    public boolean render(List<SVGTSpan> tspans, String destFile, SVGStyle baseStyle, SVGFrame frame)
    {
        if ((destFile == null) || (destFile.length() == 0))
        {
            return false;
        }
        
        boolean isFullyRendered = true;
        // Style of the last run whose typeface was set on the paint, so setTypeface runs only when
        // the font name changes between runs.
        SVGStyle fontStyle = null;
        float currentX = 0;
        float currentY = 0;
        // Sentinel bounds that the first run replaces; they assume coordinates stay within plus or
        // minus 50000.
        float minX = 50000;
        float minY = 50000;
        float maxRight = -50000;
        float maxBottom = -50000;
        float maxAscent = 0;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        ArrayList<SVGFrame> labelFrames = new ArrayList<SVGFrame>();

        
        for (SVGTSpan tspan : tspans)
        {
            SVGStyle style = (tspan.style == null) ? baseStyle : tspan.style;

            if ((fontStyle == null) || (!style.font.equals(fontStyle.font)))
            {
                Typeface tf = _fontRegistry.getTypeface(style.font);
                // One unregistered font stops the measuring pass and makes the whole call return
                // false before any bitmap is created.
                if (tf == null)
                {
                    isFullyRendered = false;
                    break;
                }

                fontStyle = style;
                textPaint.setTypeface(tf);
            }
            
            textPaint.setTextSize(style.fontSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Full line height from the font metrics, used as the run's frame height instead of
            // the extent of its actual glyphs.
            float fontLineHeight = (fm.bottom - fm.top + fm.leading);
            float textWidth = textPaint.measureText(tspan.text);
            
            // Absolute coordinates replace the pen position; otherwise dx and dy move it from
            // where the previous run ended, starting at 0,0.
            if (tspan.hasValidX)
            {
                currentX = tspan.x;
            }
            else
            {
                currentX += tspan.dx;
            }
            
            if (tspan.hasValidY)
            {
                currentY = tspan.y;
            }
            else
            {
                currentY += tspan.dy;
            }
            
            // ascent is negative, so origin.y is currentY minus the ascent, the baseline of a run
            // whose currentY is the top of its line; width and height are rounded up to whole
            // pixels.
            SVGFrame labelFrame = SVGFrame.make(currentX, currentY - textPaint.ascent(),
                                                (float)Math.ceil(textWidth), (float)Math.ceil(fontLineHeight));
            labelFrames.add(labelFrame);
            // The pen advances by the unrounded width so that a following relative run starts
            // right after this text.
            currentX += textWidth;
            
            if (labelFrame.origin.x < minX)
            {
                minX = labelFrame.origin.x;
            }
            
            if (labelFrame.origin.y < minY)
            {
                minY = labelFrame.origin.y;
            }
            
            float itemRight = labelFrame.origin.x + labelFrame.size.width;
            // Adding ascent back cancels its subtraction above, so this is currentY plus the line
            // height, the bottom of the line box.
            float itemBottom = labelFrame.origin.y + labelFrame.size.height + textPaint.ascent();
            if (itemRight > maxRight)
            {
                maxRight = itemRight;
            }
            if (itemBottom > maxBottom) 
            {
                maxBottom = itemBottom;
            }
            
            // Largest ascent of any run, used below as a margin on every side of the bitmap.
            if (maxAscent < -textPaint.ascent())
            {
                maxAscent = -textPaint.ascent();
            }
        }
        
        if (!isFullyRendered)
        {
            return false;
        }
        
        // maxRight becomes the horizontal extent of all runs, measured from the leftmost frame.
        maxRight -= minX;
        
        // Example: one run at x 10, y 0 with ascent -12, width 40.3 and line height 16.2 gives the
        // frame (10,12,41,17), minX 10, minY 12, maxRight 41, maxBottom 17 and maxAscent 12, so
        // the bitmap is 65 by 41 pixels.
        Bitmap bmpText = Bitmap.createBitmap((int)Math.ceil(maxRight + 2.0f * maxAscent), 
                                             (int)Math.ceil(maxBottom + 2.0f * maxAscent), 
                                             Bitmap.Config.ARGB_8888);
        if (bmpText == null)
        {
            return false;
        }
        
        bmpText.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bmpText);
        // Reset so that the drawing pass sets the first run's typeface again, because the paint
        // still holds the last run's font from the measuring pass.
        fontStyle = null;
        
        for (int i = 0; i < labelFrames.size(); i++)
        {
            SVGFrame labelFrame = labelFrames.get(i);
            // Frames and runs share indices because the measuring pass added exactly one frame per
            // run and returned before this point on any failure.
            SVGTSpan tspan = tspans.get(i);
            SVGStyle style = (tspan.style == null) ? baseStyle : tspan.style;
            
            if ((fontStyle == null) || (!style.font.equals(fontStyle.font)))
            {
                Typeface tf = _fontRegistry.getTypeface(style.font);
                fontStyle = style;
                textPaint.setTypeface(tf);
            }
            
            textPaint.setTextSize(style.fontSize);
            textPaint.setColor(style.fill);
            // Shifts into bitmap space: the leftmost x is subtracted and maxAscent added as a
            // margin, while y stays a baseline and moves down by the same margin; in the example
            // the text is drawn at (12, 24).
            labelFrame.origin.x -= minX;
            labelFrame.origin.x += maxAscent;
            labelFrame.origin.y += maxAscent;
            canvas.drawText(tspan.text, labelFrame.origin.x, labelFrame.origin.y, textPaint);
        }
        
        try
        {
            File file = new File(destFile);
            FileUtil.createFile(file, true);
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            boolean written = bmpText.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // A failed compress returns false before frame is filled in, and the finally block
            // still recycles the bitmap.
            if (!written)
                return false;
            
            if (frame != null)
            {
                // frame gets the image origin relative to the text coordinates and the unpadded
                // text extent; the example gives (-2, -24, 41, 17).
                frame.origin.x = minX - maxAscent;
                frame.origin.y = -minY - maxAscent;
                frame.size.width = maxRight; 
                frame.size.height = maxBottom;
            }
            
        }
        catch (Exception e)
        {
            // Any exception while creating or writing the file yields false; the bitmap is
            // recycled in every case.
            return false;
        }
        finally
        {
            bmpText.recycle();
        }
       
        
        return isFullyRendered;
    }
    
    /**
     * Returns the runs that were drawn, or null when style.font is not registered or render fails.
     * size is read only for multiline text; the single-line run has no position flags, so it is
     * drawn at the origin.
     */
    public List<SVGTSpan> renderText(String text, boolean isMultiline, int align,
                                        String destFile, SVGStyle style, SVGSize size,
                                        SVGFrame frame)
    {
        List<SVGTSpan> tspans = null;
        Typeface typeFace = _fontRegistry.getTypeface(style.font);
        if (typeFace == null)
        {
            return null;
        }
        
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(style.fontSize);
        if (isMultiline)
        {
            tspans = generateTSpans(text, align, textPaint, size);
        }
        else
        {
            SVGTSpan tspan = new SVGTSpan();
            tspan.text = text;
            tspans = new ArrayList<SVGTSpan>();
            tspans.add(tspan);
        }
        
        // The runs carry no style of their own, so render draws all of them with the given style.
        if (!render(tspans, destFile, style, frame))
        {
            return null;
        }
        
        return tspans;
    }
    
    /**
     * Splits text on newlines, wraps each paragraph at spaces to fit size.width times lineScale,
     * and raises lineScale until both the widest line and the total height fit. The paint's text
     * size is never changed, so the returned lines can be wider than size by the final factor.
     * Each run gets an absolute x from align and an absolute y one font line height below the
     * previous run, starting at 0.
     */
    ArrayList<SVGTSpan> generateTSpans(String text, int align, Paint paint, SVGSize size)
    {
        String[] lines = text.split("\n");
        ArrayList<String> wrappedLines = new ArrayList<String>();
        boolean isFullyWrapped = false;
        float lineScale = 1.0f; // wrap at the size that was chosen (it may have been adjusted during wrapping)
        float totalHeight = 0.0f;
        float totalWidth = 0.0f;

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Distance between successive lines, taken from the font metrics and including leading.
        float fontLineHeight = fm.bottom - fm.top + fm.leading;
        Rect bounds = new Rect();
        
        while (isFullyWrapped == false)
        {
            String textLine;
            float lineHeight = 0.0f;
            // Smallest scale that would let an overflowing line fit in this pass; -1 means no line
            // has overflowed yet.
            float nextSize = -1.0f;
            totalWidth = 0.0f;
            
            for (int i = 0; i < lines.length; ++i)
            {
                String fullLine = lines[i];
                textLine = null;
                String[] words = fullLine.split(" ");
                // lastBreakWord is the index of the first word on the current line; lastBreak is
                // the length of the accepted words with their separating spaces, starting at -1 so
                // the first word's extra space cancels out, e.g. 2 after "ab" and 5 after "ab cd".
                int lastBreakWord = 0;
                int lastBreak = -1;
                boolean breakNext = false;
                lineHeight = 0;
                
                for (int w = 0; w < words.length; )
                {
                    String word = words[w];
                    
                    if (textLine == null)
                    {
                        textLine = word;
                        lastBreak = -1;
                    }
                    else
                    {
                        textLine += " " + word;
                    }
                    
                    // An empty textLine, from a blank paragraph or a leading space, is measured as
                    // a space with its width forced to zero, so blank lines keep a height and are
                    // still emitted.
                    if (textLine.length() == 0)
                    {
                        paint.getTextBounds(" ", 0, 1, bounds);
                        bounds.right = 0;
                        bounds.left = 0;
                    }
                    else
                    {
                        paint.getTextBounds(textLine, 0, textLine.length(), bounds);
                    }
                    float lineLength = (bounds.right - bounds.left);
                    
                    // The line overflows the scaled width: a break is marked and the scale that
                    // would fit it is noted, e.g. a 130 px line in a 100 px box gives 1.3.
                    if (lineLength > size.width * lineScale)
                    {
                        breakNext = true;
                        // ceil the width before computing the scale needed to fit it
                        float testSize = (float)Math.ceil(lineLength) / size.width;
                        // keep track of the smallest text size that might fit
                        if (testSize < nextSize || nextSize < 0)
                            nextSize = testSize;
                    }
                    
                    // The word is accepted if it fits or if it is alone on the line, so a single
                    // word wider than the box is kept whole; otherwise w would never advance.
                    if (breakNext == false || (breakNext && lastBreakWord == w))
                    {
                        // advance to the next word
                        ++w;
                        lastBreak += word.length() + 1; // +1 for space
                        lineHeight = (bounds.bottom - bounds.top);
                        
                        if (lineLength > totalWidth)
                            totalWidth = lineLength;
                        
                        // The last word of a paragraph always ends a line.
                        if (w == words.length)
                            breakNext = true;
                    }
                    
                    if (breakNext)
                    {
                        // Only accepted words are kept; a rejected word stays at index w, recorded
                        // in lastBreakWord, and starts the next line. For "ab cd" with "cd"
                        // rejected, lastBreak is 2 and the line is "ab".
                        String wrappedLine = textLine.substring(0, lastBreak);
                        wrappedLines.add(wrappedLine);
                        textLine = null;
                        breakNext = false;
                        lastBreakWord = w;
                    }
                }
            }
            
            totalHeight = lineHeight + (wrappedLines.size() - 1) * fontLineHeight;
            
            // accept the wrapping only if both the widest line and the total height
            // fit within the scaled size
            if (totalWidth > size.width * lineScale ||
                totalHeight > size.height * lineScale)
            {
                // ceil the height before computing the scale needed to fit it
                totalHeight =  (float)Math.ceil(totalHeight);
                // test the scaling with the full text height
                float testSize = totalHeight / size.height;
                // test the scaling using the height of one less line
                float testSize2 = (totalHeight - fontLineHeight) / size.height;
                
                //if one less line works better than touching the bounds, then go with that
                if (testSize2 < testSize && testSize2 > lineScale)
                    testSize = testSize2;
                
                // A failed height check always puts testSize above lineScale, and the smaller of
                // it and any positive nextSize is taken. Example: a height of 54 in a 40 box gives
                // 1.35 (one line fewer gives 0.85, which is not above 1), and with nextSize 1.3
                // the scale becomes 1.3.
                if (testSize > lineScale)
                {
                    if (testSize < nextSize || nextSize < 0)
                    {
                        lineScale = testSize;
                    }
                    else
                    {
                        lineScale =  nextSize;
                    }
                }
                else
                {
                    // Reached only when the height fits, so the width failed and nextSize holds an
                    // overflow scale above the current lineScale, which means every retry widens
                    // the box.
                    lineScale = nextSize;
                }
                
                // clear the lines and try again at this new scale
                wrappedLines.clear();
            }
            else
                isFullyWrapped = true;
        }
        
        float currentY = 0;
        ArrayList<SVGTSpan> tspans = new ArrayList<SVGTSpan>();
        for (String line : wrappedLines)
        {
            SVGTSpan tspan = new SVGTSpan();
            tspan.text = line;
            // Lines are aligned against totalWidth, the widest wrapped line, not against
            // size.width.
            if (align != SVGTextRenderer.SVGTextAlignLeft)
            {
                float lineWidth = paint.measureText(line);
                if (align == SVGTextRenderer.SVGTextAlignRight)
                {
                    tspan.x = totalWidth - lineWidth;
                }
                else //center align
                {
                    tspan.x = (totalWidth - lineWidth) / 2.0f;
                }
            }
            else
            {
                tspan.x = 0;
            }
            tspan.hasValidX = true;
            
            tspan.y = currentY;
            tspan.hasValidY = true;
            
            tspans.add(tspan);
            
            // Each following line starts one font line height lower; render turns these line tops
            // into baselines.
            currentY += fontLineHeight;
        }
        
        return tspans;
    }  
}
