/*
 * Holds a rectangle as a PointF origin and an SVGSize, both public fields changed in place.
 */
package au.dorderix.mobile.ane.svg;

import android.graphics.PointF;

/**
 * Mutable rectangle: an origin and a size.
 */
public class SVGFrame {
    public PointF origin;
    public SVGSize size;

    /**
     * Both parts are allocated up front so that make and callers can set their fields directly.
     */
    public SVGFrame()
    {
        origin = new PointF();
        size = new SVGSize();
    }

    /**
     * make(1, 2, 30, 40) gives origin (1, 2), width 30 and height 40.
     */
    public static SVGFrame make(float x, float y, float width, float height)
    {
        SVGFrame frame = new SVGFrame();
        frame.origin.set(x, y);
        frame.size.width = width;
        frame.size.height = height;
        return frame;
    }
}
