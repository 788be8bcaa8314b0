package au.dorderix.mobile.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the AIR runtime for the tests: creates contexts through the extension, hands them the
 * activity, calls functions by key and records every status event.
 */
public class ExtensionHarness {

    /** One status event: the context type it came from, its level (event type) and code (JSON). */
    public static class Event {
        public final String context;
        public final String level;
        public final String code;

        Event(String context, String level, String code) {
            this.context = context;
            this.level = level;
            this.code = code;
        }
    }

    public final Activity activity;
    public final DorderixExtension extension = new DorderixExtension();
    public final List<Event> events = new ArrayList<Event>();
    private final Map<String, FREContext> _contexts = new HashMap<String, FREContext>();
    private final Map<String, Map<String, FREFunction>> _functions = new HashMap<String, Map<String, FREFunction>>();

    public ExtensionHarness(Activity activity) {
        this.activity = activity;
        extension.initialize();
    }

    /** The context of that type, created on first use; null when the extension gives none. */
    public FREContext context(final String type) {
        FREContext context = _contexts.get(type);
        if (context == null) {
            context = extension.createContext(type);
            if (context == null) return null;
            context.setActivity(activity);
            context.setStatusEventListener(new FREContext.StatusEventListener() {
                @Override
                public void onStatusEvent(String code, String level) {
                    synchronized (events) {
                        events.add(new Event(type, level, code));
                    }
                }
            });
            _contexts.put(type, context);
            _functions.put(type, context.getFunctions());
        }
        return context;
    }

    public FREObject call(String type, String function, FREObject... args) {
        FREContext context = context(type);
        return _functions.get(type).get(function).call(context, args);
    }

    /** The codes of the events of that level, in the order they came. */
    public List<String> codes(String level) {
        List<String> codes = new ArrayList<String>();
        synchronized (events) {
            for (Event event : events) {
                if (event.level.equals(level)) codes.add(event.code);
            }
        }
        return codes;
    }
}
