/*
 * Exposes a LocationManager to the runtime as named functions. The constructor creates the
 * manager, which makes it the static instance that MapActivity reads. getFunctions maps five
 * function names to their handlers, and dispose shuts the manager down.
 */
package au.dorderix.mobile.ane.location;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.location.functions.LocationManagerInit;
import au.dorderix.mobile.ane.location.functions.LocationManagerLoadMap;
import au.dorderix.mobile.ane.location.functions.LocationManagerShowAnnotationInfo;
import au.dorderix.mobile.ane.location.functions.LocationManagerUnloadMap;
import au.dorderix.mobile.ane.location.functions.LocationManagerUpdateLocation;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerContext extends DorderixContext {

    private LocationManager _manager;

    public LocationManagerContext() {
        _manager = new LocationManager(this);
    }

    public LocationManager getManager() {
        return _manager;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map and new handler objects are built on each call.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("init", new LocationManagerInit());
        functionMap.put("loadMap", new LocationManagerLoadMap());
        functionMap.put("showAnnotationInfo", new LocationManagerShowAnnotationInfo());
        functionMap.put("unloadMap", new LocationManagerUnloadMap());

        functionMap.put("updateLocation", new LocationManagerUpdateLocation());

        return functionMap;
    }

    @Override
    public void dispose() {
        // Setting the manager to null makes a second dispose do nothing, and getManager returns
        // null afterwards.
        if (_manager != null) {
            _manager.dispose();
            _manager = null;
        }
    }
}
