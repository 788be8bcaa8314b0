/*
 * Checks the SVGRenderer functions: registering a font file, rendering a list of styled text spans
 * to a PNG, and laying text out into spans inside a box with wrapping and alignment. Every call
 * goes through the harness with FREObjects built by object from name and value pairs, using the
 * DejaVu Sans file as the one font. Expected geometry is computed with an Android Paint on the
 * same typeface, so the checks follow the font's real metrics. A font that is unknown or has been
 * unregistered makes render and renderText return null and write no file.
 */
package au.dorderix.mobile.ane.svg.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import au.dorderix.mobile.ane.ExtensionHarness;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SVGTextRendererTest {

    /**
     * A system font path, so the tests need this file on the machine that runs them.
     */
    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    private ExtensionHarness host;
    private File dir;

    @Before
    public void setUp() {
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        host.context("DorderixContext");
        dir = host.activity.getCacheDir();
    }

    /**
     * Takes alternating names and values: FREObjects are set as they are, strings and booleans are
     * wrapped, and anything else is read as a Number and stored as a double, so an int such as
     * 0x336699 arrives as a number.
     */
    private static FREObject object(Object... namesAndValues) {
        FREObject object = FREObject.newObject("Object", null);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            object.setProperty((String) namesAndValues[i], value instanceof FREObject ? (FREObject) value
                    : value instanceof String ? FREObject.newObject((String) value)
                    : value instanceof Boolean ? FREObject.newObject((Boolean) value)
                    : FREObject.newObject(((Number) value).doubleValue()));
        }
        return object;
    }

    /**
     * A style with the font file, the size in pixels and the fill colour as an RGB integer.
     */
    private static FREObject style(String font, double size, int fill) {
        return object("fontFile", font, "fontSize", size, "fill", fill);
    }

    private static float number(FREObject object, String name) {
        return (float) object.getProperty(name).getAsDouble();
    }

    /**
     * The third argument is the base style, DejaVu at 20 in black, used by spans that give none.
     */
    private FREObject render(File file, FREObject... spans) {
        FREArray array = FREArray.newArray(spans.length);
        for (int i = 0; i < spans.length; i++) array.setObjectAt(i, spans[i]);
        return host.call("SVGRenderer", "render", array, FREObject.newObject(file.getPath()),
                style(FONT, 20, 0x000000));
    }

    /**
     * Returns only the tspans array of the layout result.
     */
    private FREArray spans(String text, FREObject params) {
        return (FREArray) host.call("SVGRenderer", "renderText", FREObject.newObject(text), params).getProperty("tspans");
    }

    /**
     * Paint.ascent is negative because it lies above the baseline, so this returns the positive
     * distance from baseline to the font's top.
     */
    private static float ascent(float fontSize) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromFile(FONT));
        paint.setTextSize(fontSize);
        return -paint.ascent();
    }

    @Test
    public void renderWritesThePngOfTheSpansAndFailsForUnknownFonts() {
        // registerFont answers true for a readable font file; the PNG goes into a subfolder that
        // does not exist yet.
        assertTrue(host.call("SVGRenderer", "registerFont", FREObject.newObject(FONT)).getAsBool());
        File png = new File(dir, "out/spans.png");

        // The first span takes the base style, the second its own red at a larger size.
        FREObject result = render(png, object("text", "Hello", "x", 0, "y", 0),
                object("text", "World", "dx", 5, "style", style(FONT, 30, 0xff0000)));

        FREObject rect = result.getProperty("rect");
        // The padding added on every side equals the ascent at 30, the larger of the two sizes.
        float padding = ascent(30);
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        // Bitmap size is the text rect plus padding on both sides, rounded up: a rect 120.4 wide
        // with padding 28 gives a 177-pixel-wide bitmap.
        assertEquals((int) Math.ceil(number(rect, "width") + 2 * padding), bitmap.getWidth());
        assertEquals((int) Math.ceil(number(rect, "height") + 2 * padding), bitmap.getHeight());
        // The rect is in text coordinates: x starts one padding left of the first span's x of 0,
        // and y one padding above that span's top, which lies the 20-pixel ascent above its
        // baseline at 0.
        assertEquals(-padding, number(rect, "x"), 0.01f);
        assertEquals(-ascent(20) - padding, number(rect, "y"), 0.01f);

        // Counting exact opaque red and black pixels shows each span was drawn in its own fill
        // colour.
        int red = 0, black = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (pixel == 0xffff0000) red++;
                if (pixel == 0xff000000) black++;
            }
        }
        assertTrue(red > 50);
        assertTrue(black > 50);

        File none = new File(dir, "none.png");
        // An unknown font in any span makes render return null and write no file.
        assertNull(render(none, object("text", "x", "style", style("/no/such.ttf", 20, 0))));
        assertFalse(none.exists());
    }

    @Test
    public void renderTextWrapsAndAlignsMultilineText() {
        host.call("SVGRenderer", "registerFont", FREObject.newObject(FONT));
        String sentence = "The quick brown fox jumps over the lazy dog and keeps running";
        // A 150 by 400 box with wrapping on; no align is set, so the lines are left aligned.
        FREObject params = object("width", 150, "height", 400, "file", new File(dir, "left.png").getPath(),
                "style", style(FONT, 20, 0x336699), "multiline", true);

        FREArray left = spans(sentence, params);
        params.setProperty("align", FREObject.newObject(SVGTextRenderer.SVGTextAlignRight));
        FREArray right = spans(sentence, params);
        params.setProperty("align", FREObject.newObject(SVGTextRenderer.SVGTextAlignCenter));
        FREArray centre = spans(sentence, params);

        // Same flags, typeface and size as the rendering, so the measured widths agree with the
        // renderer's.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(Typeface.createFromFile(FONT));
        paint.setTextSize(20);
        assertTrue(left.getLength() > 2);
        // Right alignment is measured from the widest line's ink bounds.
        float widest = 0;
        Rect bounds = new Rect();
        for (int i = 0; i < left.getLength(); i++) {
            String text = left.getObjectAt(i).getProperty("text").getAsString();
            paint.getTextBounds(text, 0, text.length(), bounds);
            widest = Math.max(widest, bounds.width());
        }
        StringBuilder joined = new StringBuilder();
        float lastY = -1;
        for (int i = 0; i < left.getLength(); i++) {
            FREObject span = left.getObjectAt(i);
            String text = span.getProperty("text").getAsString();
            joined.append(i == 0 ? "" : " ").append(text);
            // Each line fits the 150-pixel width, with two pixels allowed for rounding.
            assertTrue(text, paint.measureText(text) <= 150 + 2);
            // Left-aligned lines start at x 0, and each line sits lower than the one before.
            assertEquals(0, number(span, "x"), 0);
            assertTrue(number(span, "y") > lastY);
            lastY = number(span, "y");
            float shift = number(right.getObjectAt(i), "x");
            // A right-aligned line is shifted by the widest ink width minus its own advance width,
            // and a centred one by half that: widest 140 and a line of 100 give 40 and 20.
            assertEquals(widest - paint.measureText(text), shift, 0.01f);
            assertEquals(shift / 2, number(centre.getObjectAt(i), "x"), 0.01f);
        }
        // Joining the lines with single spaces gives the sentence back, so lines break only at
        // spaces and no word is lost or split.
        assertEquals(sentence, joined.toString());

        // A box too low for these lines is wrapped again at a larger scale: fewer, longer lines.
        params.setProperty("height", FREObject.newObject(30));
        FREArray low = spans(sentence, params);
        // Only the number of lines is compared.
        assertTrue(low.getLength() < left.getLength());
    }

    @Test
    public void renderTextGivesOneSpanOnOneLineAndNothingOnceTheFontIsUnregistered() {
        host.call("SVGRenderer", "registerFont", FREObject.newObject(FONT));
        // multiline is not set, so the text stays on one line although it is wider than the
        // 50-pixel box.
        FREObject params = object("width", 50, "height", 10, "file", new File(dir, "one.png").getPath(),
                "style", style(FONT, 20, 0x000000));

        FREObject result = host.call("SVGRenderer", "renderText", FREObject.newObject("A long single line"), params);
        FREArray spans = (FREArray) result.getProperty("tspans");
        assertEquals(1, spans.getLength());
        assertEquals("A long single line", spans.getObjectAt(0).getProperty("text").getAsString());
        // The single span has no horizontal shift.
        assertEquals(0, number(spans.getObjectAt(0), "dx"), 0);
        Bitmap bitmap = BitmapFactory.decodeFile(new File(dir, "one.png").getPath());
        // The PNG is still written, padded by the 20-pixel ascent on each side.
        assertEquals((int) Math.ceil(number(result.getProperty("rect"), "width") + 2 * ascent(20)), bitmap.getWidth());

        // After unregistering, render and renderText both return null and no PNG is written.
        host.call("SVGRenderer", "unregisterFont", FREObject.newObject(FONT));
        File png = new File(dir, "after.png");
        assertNull(render(png, object("text", "Hello")));
        assertNull(host.call("SVGRenderer", "renderText", FREObject.newObject("x"), params));
        assertFalse(png.exists());
    }
}
