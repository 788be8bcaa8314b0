package au.dorderix.mobile.ane.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;

import au.dorderix.mobile.ane.DorderixExtension;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.providers.media.MediaProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The start: a host that does the AIR runtime's part under Robolectric. It shows a visible activity
 * standing for the AIR app's, registers the media provider stand-in, loads DorderixExtension and
 * runs the script named by -Dscript, one line a step, printing each result and every status event:
 *
 *   mvn -q test -Dtest=AirHost -Dscript=example/demo.air
 *
 * Lines: "ContextType function [JSON args]", "wait ms", "media folder", "location lat lng",
 * "network wifi|mobile|none", "broadcast action {JSON extras}", "playservices
 * installed|disabled|missing", "tap x y", "drag x1 y1 x2 y2", "back", "screenshot file.png",
 * "log on|off", "cookie url [name=value]". Blank lines and lines starting with # are skipped. A string
 * argument "$getAlbums.0.id" stands for a value of a function's last result, as the app would pass on
 * what it was given. After each step it prints the system notifications posted or cleared since then.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

    private static final String PLAY_SERVICES = "com.google.android.gms";

    /** Stands for the AIR app's activity: the package's launcher activity, full screen. */
    public static class AppActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.R.style.Theme_NoTitleBar);
            super.onCreate(savedInstanceState);
        }
    }

    private final DorderixExtension extension = new DorderixExtension();
    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    private final Map<String, Map<String, FREFunction>> functions = new HashMap<String, Map<String, FREFunction>>();
    /** The last result of each function, which a later argument "$function.0.name" refers to. */
    private final Map<String, FREObject> results = new HashMap<String, FREObject>();
    /** The activities on screen, the top window first. */
    private final Deque<ActivityController<? extends Activity>> windows = new ArrayDeque<ActivityController<? extends Activity>>();
    /** The system notifications shown after the last step, by id. */
    private Map<Integer, Notification> notifications = new HashMap<Integer, Notification>();
    private Application app;
    private Activity appActivity;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("Name the script: -Dscript=example/demo.air");
        }
        app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, AppActivity.class);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        playServices("installed");
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        windows.push(Robolectric.buildActivity(AppActivity.class).setup());
        appActivity = windows.peek().get();
        extension.initialize();

        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                step(line.split("\\s+", 2)[0], line);
            } catch (Throwable e) {
                printError(e);
            }
            settle();
        }
        extension.dispose();
    }

    private void step(String command, String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (command) {
            case "wait": idle(Long.parseLong(words[1])); break;
            case "media": copyMedia(Paths.get(words[1])); break;
            case "location": location(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
            case "network": network(words[1]); break;
            case "broadcast": broadcast(line.split("\\s+", 3)); break;
            case "playservices": playServices(words[1]); break;
            case "tap": touch(number(words[1]), number(words[2]), number(words[1]), number(words[2]), 2); break;
            case "drag": touch(number(words[1]), number(words[2]), number(words[3]), number(words[4]), 10); break;
            case "back": top().onBackPressed(); break;
            case "screenshot": screenshot(new File(words[1])); break;
            case "log": ShadowLog.stream = "on".equals(words[1]) ? System.out : null; break;
            case "cookie": cookie(line.split("\\s+", 3)); break;
            default: call(line.split("\\s+", 3));
        }
    }

    /** "ContextType function [JSON args]": the context is created on first use, as the runtime does. */
    private void call(String[] parts) throws Exception {
        String type = parts[0];
        FREContext context = context(type);
        if (context == null) {
            System.out.println("no context: createContext(\"" + type + "\") returned null");
            return;
        }
        FREFunction function = parts.length > 1 ? functions.get(type).get(parts[1]) : null;
        if (function == null) {
            System.out.println("no function " + (parts.length > 1 ? parts[1] : "named") + " in " + type);
            return;
        }
        JSONArray json = new JSONArray(parts.length > 2 ? parts[2] : "[]");
        FREObject[] args = new FREObject[json.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = json.isNull(i) ? null : toFRE(json.get(i));
        }
        FREObject result = function.call(context, args);
        results.put(parts[1], result);
        System.out.println("= " + text(toJson(result)));
    }

    /** "$function.0.name": a value of that function's last result, by index or property. */
    private FREObject reference(String text) {
        String[] path = text.substring(1).split("\\.");
        FREObject object = results.get(path[0]);
        for (int i = 1; i < path.length && object != null; i++) {
            object = object instanceof FREArray ? ((FREArray) object).getObjectAt(Integer.parseInt(path[i])) : object.getProperty(path[i]);
        }
        return object;
    }

    private FREContext context(final String type) {
        FREContext context = contexts.get(type);
        if (context == null) {
            context = extension.createContext(type);
            if (context == null) return null;
            context.setActivity(appActivity);
            context.setStatusEventListener((code, level) -> System.out.println("event " + type + " " + level + " " + code));
            contexts.put(type, context);
            functions.put(type, context.getFunctions());
        }
        return context;
    }

    private FREObject toFRE(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            FREObject object = FREObject.newObject("Object", null);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.setProperty(key, toFRE(json.get(key)));
            }
            return object;
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            FREArray array = FREArray.newArray(json.length());
            for (int i = 0; i < json.length(); i++) {
                array.setObjectAt(i, json.isNull(i) ? null : toFRE(json.get(i)));
            }
            return array;
        }
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Number) return FREObject.newObject(((Number) value).doubleValue());
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        if (value instanceof String && ((String) value).startsWith("$")) return reference((String) value);
        return FREObject.newObject(value == JSONObject.NULL ? null : value.toString());
    }

    /** A Vector or Array as a list, an object as its class and properties, a plain value as itself. */
    private static Object toJson(FREObject object) throws Exception {
        if (object == null) return JSONObject.NULL;
        if (object instanceof FREArray) {
            FREArray array = (FREArray) object;
            JSONArray json = new JSONArray();
            for (long i = 0; i < array.getLength(); i++) {
                json.put(toJson(array.getObjectAt(i)));
            }
            return json;
        }
        if (object.getClassName() != null) {
            JSONObject properties = new JSONObject();
            for (Entry<String, FREObject> property : object.getProperties().entrySet()) {
                properties.put(property.getKey(), toJson(property.getValue()));
            }
            return new JSONObject().put("class", object.getClassName()).put("properties", properties);
        }
        return object.getValue() == null ? JSONObject.NULL : object.getValue();
    }

    /** JSON text; Android's org.json writes "/" as "\\/", which is undone for reading. */
    private static String text(Object json) {
        return (json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json)).replace("\\/", "/");
    }

    /**
     * Runs the main looper for that long in steps of 10 ms, keeping pace with real time, so that
     * background work can finish and the looper's clock (delayed posts, timeouts) moves on by ms.
     */
    private void idle(long ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long ran = 0; ran < ms; ran += 10) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } catch (RuntimeException e) {
                printError(e);
            }
            Thread.sleep(Math.max(0, start + ran + 10 - System.currentTimeMillis()));
        }
    }

    /**
     * After each step: runs what is due on the main thread, launches the activities that were started
     * (the one below pauses) and closes a top activity that finished (the one below resumes).
     */
    private void settle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() == null) {
                    System.out.println("started " + intent);
                    continue;
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                windows.peek().pause().stop();
                windows.push(Robolectric.buildActivity(type, intent).setup());
                System.out.println("launched " + type.getSimpleName());
                shadowOf(Looper.getMainLooper()).idle();
            }
            while (windows.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> closed = windows.pop();
                closed.pause().stop().destroy();
                windows.peek().restart().resume();
                System.out.println("closed " + closed.get().getClass().getSimpleName());
                shadowOf(Looper.getMainLooper()).idle();
            }
            printNotifications();
        } catch (Throwable e) {
            printError(e);
        }
    }

    /** Prints each system notification posted since the last step, and each one that went away. */
    private void printNotifications() {
        Map<Integer, Notification> shown = new HashMap<Integer, Notification>();
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            shown.put(posted.getId(), notification);
            if (notification != notifications.get(posted.getId())) {
                System.out.println("notification " + posted.getId() + " " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Integer id : notifications.keySet()) {
            if (!shown.containsKey(id)) System.out.println("notification " + id + " cleared");
        }
        notifications = shown;
    }

    private Activity top() {
        return windows.peek().get();
    }

    private static float number(String word) {
        return Float.parseFloat(word);
    }

    /** A press at the first point, moves to the second in steps, and a release there. */
    private void touch(float x1, float y1, float x2, float y2, int points) {
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < points; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = i / (float) (points - 1);
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
            top().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Draws the top window into a PNG file. */
    private void screenshot(File file) throws Exception {
        View view = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("= " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " of "
                + top().getClass().getSimpleName());
    }

    /**
     * Copies the folder's subfolders of images, with their modification times, to external storage,
     * which the media provider indexes.
     */
    private void copyMedia(Path folder) throws Exception {
        Path storage = Environment.getExternalStorageDirectory().toPath();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(folder)) {
            paths = walk.collect(Collectors.toList());
        }
        int files = 0;
        for (Path path : paths) {
            Path target = storage.resolve(folder.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                files++;
            }
        }
        System.out.println("= " + files + " files under " + storage);
    }

    /** "cookie url [name=value]": sets that cookie as the app's web view would, and prints the URL's cookies. */
    private void cookie(String[] parts) {
        CookieManager cookies = CookieManager.getInstance();
        if (parts.length > 2) cookies.setCookie(parts[1], parts[2]);
        String held = cookies.getCookie(parts[1]);
        if (held != null && !held.isEmpty()) System.out.println("= " + held);
    }

    /** A fix from the GPS provider. */
    private void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The active network, announced with the connectivity broadcast. */
    private void network(String kind) {
        NetworkInfo info = null;
        if (!"none".equals(kind)) {
            if (!"wifi".equals(kind) && !"mobile".equals(kind)) throw new IllegalArgumentException("network wifi|mobile|none");
            int type = "wifi".equals(kind) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
    }

    /** "broadcast action {extras}": string extras; a nested JSON value goes as its JSON text. */
    private void broadcast(String[] parts) throws Exception {
        Intent intent = new Intent(parts[1]);
        JSONObject extras = new JSONObject(parts.length > 2 ? parts[2] : "{}");
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, String.valueOf(extras.get(key)));
        }
        app.sendBroadcast(intent);
    }

    /** Google Play services: installed (and enabled), installed but disabled, or missing. */
    private void playServices(String state) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.removePackage(PLAY_SERVICES);
        if ("missing".equals(state)) return;
        if (!"installed".equals(state) && !"disabled".equals(state)) throw new IllegalArgumentException("playservices installed|disabled|missing");
        PackageInfo info = new PackageInfo();
        info.packageName = PLAY_SERVICES;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLAY_SERVICES;
        info.applicationInfo.enabled = true;
        packages.installPackage(info);
        app.getPackageManager().setApplicationEnabledSetting(PLAY_SERVICES, "disabled".equals(state)
                ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }

    private static void printError(Throwable e) {
        System.out.println("! " + e);
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length > 0) System.out.println("!   at " + trace[0]);
    }
}
