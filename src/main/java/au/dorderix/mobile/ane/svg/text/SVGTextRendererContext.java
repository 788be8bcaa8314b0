/*
 * Native extension context that owns one SVGTextRenderer and exposes font registration,
 * unregistration and rendering to the AIR side by name. The registered functions reach the
 * renderer through getRenderer, and dispose releases its registered fonts and drops the reference.
 */
package au.dorderix.mobile.ane.svg.text;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererRegisterFont;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererRender;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererRenderText;
import au.dorderix.mobile.ane.svg.text.functions.SVGRendererUnregisterFont;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class SVGTextRendererContext extends DorderixContext {
    
    private SVGTextRenderer _renderer;
    
       public SVGTextRendererContext() { 
        _renderer = new SVGTextRenderer();
    }
    
    public SVGTextRenderer getRenderer() {
        return _renderer;
    }
                
    @Override
    public Map<String, FREFunction> getFunctions() 
    {
        // A new map is built on each call; the string keys are the names the calling side uses to
        // invoke each function.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("registerFont", new SVGRendererRegisterFont());
        functionMap.put("unregisterFont", new SVGRendererUnregisterFont());
        functionMap.put("render", new SVGRendererRender());
        functionMap.put("renderText", new SVGRendererRenderText());
        
        return functionMap;
    }
    
    @Override
    public void dispose() 
    {
        // The null check makes a second dispose call do nothing; getRenderer returns null after
        // disposal.
        if (_renderer != null)
        {
            _renderer.dispose();
            _renderer = null;
        }
    }
}
