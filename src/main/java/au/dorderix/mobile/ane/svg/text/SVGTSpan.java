/*
 * One positioned run of text: x or y is absolute when its hasValid flag is set, otherwise dx or dy
 * offsets it from where the previous run ended; a null style means the renderer's base style.
 */
package au.dorderix.mobile.ane.svg.text;

public class SVGTSpan {
    public float x;
    public float y;
    public float dx;
    public float dy;
    public boolean hasValidX;
    public boolean hasValidY;
    public String text;
    public SVGStyle style;
    
    public SVGTSpan()
    {
        dx = 0;
        dy = 0;
        hasValidX = false;
        hasValidY = false;
    }
    
    @Override
    public String toString()
    {
        return "SVGTSpan {text:" + text 
                + (hasValidX ? ", x:" + x : ", dx:" + dx) 
                + (hasValidY ? ", y:" + y : ", dy:" + dy) 
                + ", style:" + ((style == null) ? "null" : style.toString());
    }
}
