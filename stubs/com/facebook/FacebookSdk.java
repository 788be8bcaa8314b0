// Stand-in for the Facebook SDK's FacebookSdk: an analytics service, not rebuilt here. Own code.
// It keeps the debug flags; the app counts as initialised once it has been activated.
package com.facebook;

import com.facebook.appevents.AppEventsLogger;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    private static boolean _debugEnabled;
    private static final Set<LoggingBehavior> _loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        return AppEventsLogger.isAppActive();
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        _debugEnabled = enabled;
    }

    public static synchronized boolean isDebugEnabled() {
        return _debugEnabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        _loggingBehaviors.add(behavior);
    }

    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return _loggingBehaviors.contains(behavior);
    }
}
