// Stand-in for the Facebook SDK's ActivityLifecycleTracker: an analytics service, not rebuilt
// here. Own code: each lifecycle call marks the app active.
package com.facebook.appevents.internal;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

public final class ActivityLifecycleTracker {

    private ActivityLifecycleTracker() {
    }

    public static void onActivityCreated(Activity activity) {
        AppEventsLogger.markAppActive(activity.getLocalClassName() + " created");
    }

    public static void onActivityResumed(Activity activity) {
        AppEventsLogger.markAppActive(activity.getLocalClassName() + " resumed");
    }
}
