// Stand-in for the AIR runtime's FREObject (com.adobe.fre): the AIR SDK is not served. Own code.
// It holds an ActionScript value: null, int, Number, Boolean, String, or an object of a named
// class with properties.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {

    private final Object _value;
    private final String _className;
    private final Map<String, FREObject> _properties;

    protected FREObject(Object value, String className) {
        _value = value;
        _className = className;
        _properties = className == null ? null : new LinkedHashMap<String, FREObject>();
    }

    public static FREObject newObject(int value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value, null);
    }

    /** A null string gives the ActionScript null. */
    public static FREObject newObject(String value) {
        return new FREObject(value, null);
    }

    /** An object of the named class, with no properties yet. */
    public static FREObject newObject(String className, FREObject[] constructorArgs) {
        return new FREObject(null, className);
    }

    /** The held int, String, Double or Boolean; null for the ActionScript null and for objects. */
    public Object getValue() {
        return _value;
    }

    /** The class of an object or array; null for a plain value. */
    public String getClassName() {
        return _className;
    }

    /** The properties of an object, in the order they were set; null for a plain value. */
    public Map<String, FREObject> getProperties() {
        return _properties;
    }

    public int getAsInt() {
        if (_value instanceof Integer) return (Integer) _value;
        // A Number such as a uint colour above int's range keeps its 32 bits.
        if (_value instanceof Double) return (int) ((Double) _value).longValue();
        throw mismatch("int");
    }

    public double getAsDouble() {
        if (_value instanceof Number) return ((Number) _value).doubleValue();
        throw mismatch("Number");
    }

    public boolean getAsBool() {
        if (_value instanceof Boolean) return (Boolean) _value;
        throw mismatch("Boolean");
    }

    public String getAsString() {
        if (_value instanceof String) return (String) _value;
        throw mismatch("String");
    }

    /** The property's value; null when the object has no such property. */
    public FREObject getProperty(String name) {
        if (_properties == null) throw mismatch("Object");
        return _properties.get(name);
    }

    public void setProperty(String name, FREObject value) {
        if (_properties == null) throw mismatch("Object");
        _properties.put(name, value == null ? new FREObject(null, null) : value);
    }

    public FREObject callMethod(String methodName, FREObject[] args) {
        if ("hasOwnProperty".equals(methodName) && _properties != null) {
            return newObject(_properties.containsKey(args[0].getAsString()));
        }
        throw new IllegalStateException("No method " + methodName + " on " + this);
    }

    private IllegalStateException mismatch(String wanted) {
        return new IllegalStateException("Type mismatch: " + this + " is not " + wanted);
    }

    @Override
    public String toString() {
        return _className != null ? "[object " + _className + "]" : String.valueOf(_value);
    }
}
