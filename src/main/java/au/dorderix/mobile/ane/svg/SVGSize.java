/*
 * Mutable width and height pair; the default constructor gives a zero size.
 */
package au.dorderix.mobile.ane.svg;

public class SVGSize {
    public float width;
    public float height;

    
    public SVGSize()
    {
        width = 0;
        height = 0;
    }
    
    public SVGSize(float w, float h)
    {
        this.width = w;
        this.height = h;
    }
}
