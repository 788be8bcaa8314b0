/*
 * Builds a JSON object through chained put calls and hands out its text as an event payload; every
 * overload boxes its value and funnels into the Object variant.
 */
package au.dorderix.mobile.ane;

import org.json.JSONException;
import org.json.JSONObject;

public class DorderixEventData {

	private JSONObject _jsonObj;

	public DorderixEventData() {
		_jsonObj = new JSONObject();
	}

	public JSONObject getJSONObject() {
		return _jsonObj;
	}

	public DorderixEventData put(String name, String s) {
		// The conditional has type Object, so this calls put(String, Object) rather than itself;
		// JSONObject.NULL keeps the key where a plain null would drop it.
		return put(name, s == null ? JSONObject.NULL : s);
	}

	public DorderixEventData put(String name, int i) {
		return put(name, Integer.valueOf(i));
	}

	public DorderixEventData put(String name, boolean b) {
		return put(name, b ? Boolean.TRUE : Boolean.FALSE);
	}

	public DorderixEventData put(String name, double d) {
		return put(name, Double.valueOf(d));
	}

	public DorderixEventData put(String name, long l) {
		return put(name, Long.valueOf(l));
	}

	public DorderixEventData put(String name, Object o) {
		try {
			_jsonObj.put(name, o);
		} catch (JSONException e) {
			// just ignore this...
		}

		return this;
	}

	@Override
	public String toString() {
		return _jsonObj.toString();
	}

}
