package au.dorderix.mobile.ane.svg.text;

/**
 * Font file, size and fill colour (ARGB) of a run of text.
 */
public class SVGStyle {
    public float fontSize;
    public String font;
    public int fill;

    @Override
    public String toString()
    {
        return "SVGStyle {font:" + font + ", fontSize:" + fontSize + ", fill:0x" + Integer.toHexString(fill) + "}";
    }
}
