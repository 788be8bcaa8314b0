/*
 * Exercises the LocationManager extension context: a location request is reported as an event
 * carrying latitude and longitude, as a failure after 20 seconds without a fix, or as a service
 * problem when the Google Play services package is missing or disabled. Time moves by running the
 * main looper forward with idleFor, and fixes are fed through the shadow of the system location
 * manager. The map tests load a map with two annotations, start MapActivity from the recorded
 * intent, and check its layout, markers, camera bounds, info window, close button and back
 * handling.
 */
package au.dorderix.mobile.ane.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.dorderix.mobile.ane.ExtensionHarness;
import au.dorderix.mobile.ane.R;
import au.dorderix.mobile.ane.ui.maps.MapViewWrapper;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    private static final String CONTEXT = "LocationManager";

    private ExtensionHarness host;

    @Before
    public void setUp() {
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        // The DorderixContext context is created before LocationManager's init.
        host.context("DorderixContext");
        host.call(CONTEXT, "init");
    }

    private void installPlayServices(boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The enabled flag lets the same package stand for available or disabled services.
        info.applicationInfo.enabled = enabled;
        shadowOf(host.activity.getPackageManager()).installPackage(info);
    }

    private void simulateFix(double lat, double lng) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Timestamped with the current time, as a live fix would be.
        location.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) host.activity
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling delivers the simulated fix to any listener that is registered.
        ShadowLooper.idleMainLooper();
    }

    private void locate(double lat, double lng) {
        installPlayServices(true);
        host.call(CONTEXT, "updateLocation");
        // Idling before the fix lets the request be set up first, so the fix reaches it.
        ShadowLooper.idleMainLooper();
        simulateFix(lat, lng);
    }

    @Test
    public void aFixArrivesAsLocationUpdateComplete() throws Exception {
        locate(-33.86, 151.21);

        List<String> complete = host.codes("LocationManager.LocationUpdateComplete");
        assertEquals(1, complete.size());
        JSONObject data = new JSONObject(complete.get(0));
        assertEquals(-33.86, data.getDouble("lat"), 1e-9);
        // The longitude key is "long".
        assertEquals(151.21, data.getDouble("long"), 1e-9);

        // The fix ends the request: neither the timeout nor a later fix reports again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        simulateFix(1, 2);
        assertEquals(1, host.events.size());
    }

    @Test
    public void missingOrDisabledServicesAreReported() {
        host.call(CONTEXT, "updateLocation");
        installPlayServices(false);
        host.call(CONTEXT, "updateLocation");
        // One call with no package and one with a disabled package each give exactly one report,
        // and no timeout follows either of them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(1, host.codes("LocationManager.ServicesDenied").size());
        assertEquals(1, host.codes("LocationManager.ServicesDisabled").size());
        assertEquals(2, host.events.size());
    }

    @Test
    public void noFixFailsAfterTwentySeconds() {
        installPlayServices(true);
        host.call(CONTEXT, "updateLocation");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(host.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Failure comes at exactly 20 seconds, with a "null" payload.
        assertEquals(Arrays.asList("null"), host.codes("LocationManager.LocationUpdateFailed"));
    }

    @Test
    public void aSecondCallReplacesTheFirstCallsTimeout() {
        installPlayServices(true);
        host.call(CONTEXT, "updateLocation");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.call(CONTEXT, "updateLocation");

        // The second call at 5 s restarts the clock: at 24 s, past the first call's deadline,
        // nothing is reported; at 25 s, 20 s after the second call, exactly one failure is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(host.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, host.codes("LocationManager.LocationUpdateFailed").size());
    }

    @Test
    public void aFailedConnectionFailsTheUpdateAndDisposeDropsAPendingOne() {
        installPlayServices(true);
        host.call(CONTEXT, "updateLocation");
        installPlayServices(false);
        ShadowLooper.idleMainLooper();
        // Reinstalling the package as disabled while a request is pending fails the update.
        assertEquals(1, host.codes("LocationManager.LocationUpdateFailed").size());

        installPlayServices(true);
        host.call(CONTEXT, "updateLocation");
        ShadowLooper.idleMainLooper();
        host.context(CONTEXT).dispose();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After dispose, the pending request's timeout never reports, so the earlier failure is
        // still the only event.
        assertEquals(1, host.events.size());
    }

    private static FREObject annotation(double lat, double lng, String title, String snippet) {
        FREObject annotation = FREObject.newObject("Object", null);
        annotation.setProperty("latitude", FREObject.newObject(lat));
        annotation.setProperty("longitude", FREObject.newObject(lng));
        annotation.setProperty("title", FREObject.newObject(title));
        annotation.setProperty("snippet", FREObject.newObject(snippet));
        return annotation;
    }

    /** Locates the user at (-33, 151), loads a map with two stores and launches its activity. */
    private MapActivity openMap() {
        locate(-33, 151);
        FREObject config = FREObject.newObject("Object", null);
        // Map at x 0, y 40, 320 wide and 400 high; close button at (280, 0), 40×40.
        int[] geometry = { 0, 40, 320, 400, 280, 0, 40, 40 };
        String[] names = { "x", "y", "width", "height",
                "closeButtonX", "closeButtonY", "closeButtonWidth", "closeButtonHeight" };
        for (int i = 0; i < names.length; i++) {
            config.setProperty(names[i], FREObject.newObject(geometry[i]));
        }
        FREArray annotations = FREArray.newArray(2);
        annotations.setObjectAt(0, annotation(-34, 150.5, "North store", "Open 9-5"));
        annotations.setObjectAt(1, annotation(-33.5, 152, "South store", "Open late"));
        config.setProperty("annotations", annotations);
        host.call(CONTEXT, "loadMap", config);

        // Robolectric only records the started intent, so the test builds MapActivity from it.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static GoogleMap mapOf(MapActivity activity) {
        // A one-slot array lets the lambda hand back the map; it stays null if the callback is not
        // delivered during the idle.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(googleMap -> map[0] = googleMap);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    private static SupportMapFragment mapFragment(MapActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map_view_wrapper);
    }

    @Test
    public void loadMapShowsAMarkerPerAnnotationAndFramesThemWithTheUser() {
        MapActivity activity = openMap();

        MapViewWrapper wrapper = (MapViewWrapper) activity.findViewById(R.id.map_view_wrapper);
        View mapView = mapFragment(activity).getView();
        assertEquals(mapView, wrapper.getChildAt(1));
        assertEquals(40, mapView.getTop());
        assertEquals(320, mapView.getWidth());
        // 440 is the y offset 40 plus the map height 400.
        assertEquals(440, wrapper.getHeight());
        assertEquals(280, wrapper.closeButton.getLeft());

        List<Marker> markers = mapOf(activity).getMarkers();
        assertEquals(2, markers.size());
        assertEquals("North store", markers.get(0).getTitle());
        assertEquals("Open 9-5", markers.get(0).getSnippet());
        assertEquals("South store", markers.get(1).getTitle());
        assertEquals("Open late", markers.get(1).getSnippet());

        CameraUpdate camera = mapOf(activity).getCameraUpdate();
        assertNotNull(camera.getBounds());
        // The bounds cover the user at (-33, 151) and both stores: latitudes -34 to -33,
        // longitudes 150.5 to 152.
        assertEquals(-34, camera.getBounds().southwest.latitude, 0);
        assertEquals(150.5, camera.getBounds().southwest.longitude, 0);
        assertEquals(-33, camera.getBounds().northeast.latitude, 0);
        assertEquals(152, camera.getBounds().northeast.longitude, 0);
        // Padding is one eighth of the 320-pixel map width, 40.
        assertEquals(320 / 8, camera.getPadding());

        wrapper.closeButton.performClick();
        assertEquals(Arrays.asList("null"), host.codes("LocationManager.MapDismissed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showAnnotationInfoOpensTheMarkersInfoWindowWhoseClickSelectsIt() throws Exception {
        MapActivity activity = openMap();

        // Index 1 is the second annotation, South store.
        host.call(CONTEXT, "showAnnotationInfo", FREObject.newObject(1));
        FrameLayout mapView = (FrameLayout) mapFragment(activity).getView();
        TextView title = (TextView) mapView.findViewById(R.id.title);
        TextView snippet = (TextView) mapView.findViewById(R.id.snippet);
        assertEquals("South store", title.getText().toString());
        assertEquals("Open late", snippet.getText().toString());
        assertFalse(activity.isFinishing());

        ((View) title.getParent()).performClick();
        List<String> selected = host.codes("LocationManager.AnnotationSelected");
        assertEquals(1, selected.size());
        assertEquals(1, new JSONObject(selected.get(0)).getInt("index"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDismissesTheMapAndUnloadMapClosesIt() {
        MapActivity activity = openMap();
        activity.onBackPressed();
        assertEquals(Arrays.asList("null"), host.codes("LocationManager.MapDismissed"));
        assertTrue(activity.isFinishing());

        MapActivity second = openMap();
        assertFalse(second.isFinishing());
        host.call(CONTEXT, "unloadMap");
        // unloadMap finishes the open map activity from the extension side.
        assertTrue(second.isFinishing());
    }
}
