// Stand-in for the Facebook SDK's LoggingBehavior: an analytics service, not rebuilt here. Own code.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
