// Stand-in for the AIR runtime's FREArray (com.adobe.fre): the AIR SDK is not served. Own code.
// An Array, or a Vector.<T> of the named element class.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject {

    private final List<FREObject> _elements = new ArrayList<FREObject>();

    private FREArray(String className, int numElements) {
        super(null, className);
        for (int i = 0; i < numElements; i++) {
            _elements.add(null);
        }
    }

    public static FREArray newArray(int numElements) {
        return new FREArray("Array", numElements);
    }

    public static FREArray newArray(String classname, int numElements, boolean fixed) {
        return new FREArray("Vector.<" + classname + ">", numElements);
    }

    public long getLength() {
        return _elements.size();
    }

    public FREObject getObjectAt(long index) {
        return _elements.get((int) index);
    }

    public void setObjectAt(long index, FREObject value) {
        while (_elements.size() <= index) {
            _elements.add(null);
        }
        _elements.set((int) index, value);
    }
}
