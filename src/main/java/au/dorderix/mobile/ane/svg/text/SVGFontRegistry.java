/*
 * Caches typefaces loaded from font files, keyed by the exact file path string. registerFont loads
 * a file once and reuses the existing entry afterward, getTypeface looks a path up, and the two
 * unregister methods drop one entry or all of them. Lookup is a linear scan of a list, and each
 * path appears at most once because registerFont checks for it before adding.
 */
package au.dorderix.mobile.ane.svg.text;

import android.graphics.Typeface;

import java.util.ArrayList;

public class SVGFontRegistry
{
    private ArrayList<SVGFontInfo> _registeredFonts;
    
    public SVGFontRegistry()
    {
        _registeredFonts = new ArrayList<SVGFontInfo>();
    }
    
    public boolean registerFont(String fontFile)
    {
        // Registering a path that is already present returns true without reading the file again.
        SVGFontInfo fontInfo = getFontWithSource(fontFile);
        if (fontInfo == null)
        {
            Typeface tf = Typeface.createFromFile(fontFile);
            if (tf == null)
            {
                return false;
            }
            
            SVGFontInfo newFontInfo = new SVGFontInfo(fontFile, tf);
            _registeredFonts.add(newFontInfo);
        }
        
        return true;
    }
    
    public void unregisterFont(String fontFile)
    {
        // Scans from the end and stops at the first match; since paths are unique, at most one
        // entry is removed, and an unknown path does nothing.
        for (int i = _registeredFonts.size() - 1; i > -1; i--)
        {
            SVGFontInfo fontInfo = _registeredFonts.get(i);
            if (fontInfo.isSourceFile(fontFile))
            {
                _registeredFonts.remove(i);
                break;
            }
        }
    }
    
    public void unregisterFonts()
    {
        _registeredFonts.clear();
    }
    
    public Typeface getTypeface(String fontFile)
    {
        Typeface tf = null;
        
        SVGFontInfo fontInfo = getFontWithSource(fontFile);
        if (fontInfo != null)
        {
            tf = fontInfo.getTypeface();
        }
        
        return tf;
    }
    
    /**
     * Matching uses String.equals against the stored path, so a null fontFile never matches and
     * two different spellings of the same file count as different fonts.
     */
    private SVGFontInfo getFontWithSource(String fontFile)
    {
        SVGFontInfo fontInfo = null;
        
        for (SVGFontInfo fi : _registeredFonts)
        {
            if (fi.isSourceFile(fontFile))
            {
                fontInfo = fi;
                break;
            }
        }
     
        return fontInfo;
    }
    
    private class SVGFontInfo
    {
        private String _sourceFile;
        private Typeface _typeFace;
        
        public SVGFontInfo(String fontFile, Typeface typeFace)
        {
            _sourceFile = fontFile;
            _typeFace = typeFace;
        }
        
        public Typeface getTypeface()
        {
            return _typeFace;
        }
        
        public boolean isSourceFile(String fontFile)
        {
            return _sourceFile.equals(fontFile);
        }
    }
}
