/*
 * Exercises the ImageAssistant context against a media store that Robolectric backs with
 * MediaProvider, using real JPEG files written to external storage. Tests list the cache folders,
 * group images into device albums, pick an album's newest image as its thumbnail, scale images
 * into the thumbnail, design and upload cache folders, and resize files in fit, fill or stretch
 * mode. Asynchronous results arrive as harness events; await pumps the main looper until one
 * arrives, returns its JSON payload and clears the events, so each await sees only new results.
 * Getters such as getAlbums and getAlbumThumbnail return a result once and null on a second read.
 */
package au.dorderix.mobile.ane.imageassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import au.dorderix.mobile.ane.ExtensionHarness;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.android.providers.media.MediaProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ImageAssistantTest {

    private ExtensionHarness host;
    private File media;

    @Before
    public void setUp() {
        // Registered before the activity is built, so media store queries resolve to this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        host.call("DorderixContext", "init");
        // Folder expected to hold the ImageAssistant cache folders.
        media = host.activity.getExternalFilesDir(null);
    }

    /** A real JPEG of that size in external storage, added at that second. */
    private static File image(String folder, String name, int width, int height, long addedSeconds) throws Exception {
        // folder is relative to the external storage root, for example "DCIM/Camera" gives
        // DCIM/Camera/name.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // setLastModified takes milliseconds, so addedSeconds 3000 becomes 3,000,000 ms; the
        // thumbnail test reads 3000 back as creationDate.
        file.setLastModified(addedSeconds * 1000);
        return file;
    }

    /** The media store's bucket id of the folder an image sits in. */
    private static String album(File image) {
        // Locale.ROOT keeps the lowercasing, and so the hash, independent of the default locale.
        return String.valueOf(image.getParentFile().getPath().toLowerCase(Locale.ROOT).hashCode());
    }

    /** Runs the main looper until an event of that level arrives; its payload (null for none), then consumed. */
    private JSONObject await(String level) throws Exception {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Up to 200 rounds: idle runs whatever is ready, and poll(50) waits up to 50 ms for a
        // message posted from a background thread.
        for (int i = 0; i < 200 && host.codes(level).isEmpty(); i++) {
            looper.idle();
            if (host.codes(level).isEmpty()) looper.poll(50);
        }
        List<String> codes = host.codes(level);
        // Any UNHANDLED_EXCEPTION codes are added to the failure message, and exactly one event of
        // the level is required.
        assertEquals(level + " " + host.codes("UNHANDLED_EXCEPTION"), 1, codes.size());
        // Clears every event, not just this level, so later awaits start empty.
        host.events.clear();
        return "null".equals(codes.get(0)) ? null : new JSONObject(codes.get(0));
    }

    private static FREObject[] args(Object... values) {
        FREObject[] objects = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only Integer, Boolean and String are handled; any other value fails the String cast
            // with ClassCastException.
            objects[i] = values[i] instanceof Integer ? FREObject.newObject((Integer) values[i])
                    : values[i] instanceof Boolean ? FREObject.newObject((Boolean) values[i])
                    : FREObject.newObject((String) values[i]);
        }
        return objects;
    }

    private static String text(FREObject object, String property) {
        return object.getProperty(property).getAsString();
    }

    private static int number(FREObject object, String property) {
        return object.getProperty(property).getAsInt();
    }

    private static void assertJpeg(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, enough for the MIME type and dimensions, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void getCacheDirsListsTheCacheFoldersAndTheUploadFolderOnlyWhenAsked() {
        FREArray withUploads = (FREArray) host.call("ImageAssistant", "getCacheDirs", args(true));
        FREArray withoutUploads = (FREArray) host.call("ImageAssistant", "getCacheDirs", args(false));

        // With uploads the order is Thumbs, Design, Upload; without them the list has two entries
        // and the design folder stays at index 1.
        assertEquals(3, withUploads.getLength());
        assertEquals(new File(media, ".ImageAssistantTemporaryThumbs").getPath(), withUploads.getObjectAt(0).getAsString());
        assertEquals(new File(media, ".ImageAssistantTemporaryDesign").getPath(), withUploads.getObjectAt(1).getAsString());
        assertEquals(new File(media, ".ImageAssistantTemporaryUpload").getPath(), withUploads.getObjectAt(2).getAsString());
        assertEquals(2, withoutUploads.getLength());
        assertEquals(withUploads.getObjectAt(1).getAsString(), withoutUploads.getObjectAt(1).getAsString());
    }

    @Test
    public void loadAlbumsGivesOneDeviceAlbumPerFolderOnce() throws Exception {
        // Two images in one folder and one in another should give two albums, with counts 2 and 1.
        File camera = image("DCIM/Camera", "a.jpg", 40, 30, 1000);
        image("DCIM/Camera", "b.jpg", 40, 30, 1001);
        File shots = image("Pictures/Shots", "c.jpg", 40, 30, 1002);

        host.call("ImageAssistant", "loadAlbums");
        assertTrue(await("DEVICE_ALBUMS_READY").getBoolean("success"));

        FREArray albums = (FREArray) host.call("ImageAssistant", "getAlbums");
        assertEquals("Vector.<au.dorderix.mobile.ane.DeviceAlbum>", albums.getClassName());
        assertEquals(2, albums.getLength());
        FREObject first = albums.getObjectAt(0);
        // The album order is not fixed, so the Camera album is picked by name.
        FREObject cameraAlbum = text(first, "name").equals("Camera") ? first : albums.getObjectAt(1);
        FREObject shotsAlbum = cameraAlbum == first ? albums.getObjectAt(1) : first;
        assertEquals(album(camera), text(cameraAlbum, "id"));
        assertEquals(2, number(cameraAlbum, "imageCount"));
        assertEquals("Shots", text(shotsAlbum, "name"));
        assertEquals(album(shots), text(shotsAlbum, "id"));
        assertEquals(1, number(shotsAlbum, "imageCount"));

        // Already read once, so the second read yields null.
        assertNull(host.call("ImageAssistant", "getAlbums"));
    }

    @Test
    public void createAlbumThumbnailGivesTheNewestImageOfTheAlbum() throws Exception {
        // Written out of date order, so the newest image is neither the first nor the last one
        // created; the Pictures image is newer still but lies in a different album.
        image("DCIM/Camera", "old.jpg", 40, 30, 1000);
        File newest = image("DCIM/Camera", "new.jpg", 30, 20, 3000);
        image("DCIM/Camera", "middle.jpg", 40, 30, 2000);
        image("Pictures", "other.jpg", 10, 10, 4000);

        host.call("ImageAssistant", "createAlbumThumbnail", args(album(newest)));
        await("ALBUM_THUMBNAIL_READY");

        FREObject photo = host.call("ImageAssistant", "getAlbumThumbnail");
        assertEquals("au.dorderix.mobile.ane.DevicePhoto", photo.getClassName());
        assertEquals(newest.getPath(), text(photo, "nativeUrl"));
        assertEquals(30, number(photo, "width"));
        assertEquals(20, number(photo, "height"));
        // Returned in seconds, the same unit as addedSeconds.
        assertEquals(3000, number(photo, "creationDate"));
        assertNull(host.call("ImageAssistant", "getAlbumThumbnail"));
    }

    @Test
    public void aSecondAlbumThumbnailRequestCancelsTheFirst() throws Exception {
        File other = image("Pictures", "other.jpg", 10, 10, 4000);
        File camera = image("DCIM/Camera", "a.jpg", 30, 20, 1000);

        host.call("ImageAssistant", "createAlbumThumbnail", args(album(other)));
        // The first request's photo and completion are posted before the second request.
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Waits up to about two seconds for the first request to post something to the main
        // looper, then 200 ms more.
        for (int i = 0; i < 200 && looper.isIdle(); i++) Thread.sleep(10);
        Thread.sleep(200);
        host.call("ImageAssistant", "createAlbumThumbnail", args(album(camera)));
        // Exactly one ready event must arrive, and it must carry the second album's image, not the
        // first.
        await("ALBUM_THUMBNAIL_READY");

        FREObject photo = host.call("ImageAssistant", "getAlbumThumbnail");
        assertEquals(camera.getPath(), text(photo, "nativeUrl"));
    }

    @Test
    public void processingCachesAJpegWithinTheBoundOnlyForALargerImage() throws Exception {
        File large = image("DCIM/Camera", "large.jpg", 40, 30, 1000);
        File small = image("DCIM/Camera", "small.jpg", 16, 12, 1001);
        String albumId = album(large);
        // From the results below, 20 bounds the thumbnail and 30 bounds the design image.
        host.call("ImageAssistant", "initialise", args(20, 30));

        host.call("ImageAssistant", "processImageForDesign", args(large.getPath(), albumId));
        JSONObject design = await("DESIGN_IMAGE_READY");
        assertTrue(design.getBoolean("success"));
        assertEquals(new File(media, ".ImageAssistantTemporaryDesign").getPath(),
                new File(design.getString("path")).getParent());
        // 40×30 fitted to 30: the long side becomes 30 and the short side 30 × 30 / 40 = 22.5,
        // dropped to 22.
        assertEquals(30, design.getInt("width"));
        assertEquals(22, design.getInt("height"));
        assertJpeg(design.getString("path"), 30, 22);

        // The thumbnail fills its square bound: the short side meets it.
        host.call("ImageAssistant", "processImageThumbnail", args(large.getPath(), albumId));
        JSONObject thumbnail = await("THUMBNAIL_IMAGE_READY");
        assertTrue(thumbnail.getBoolean("success"));
        assertTrue(thumbnail.getString("path").startsWith(new File(media, ".ImageAssistantTemporaryThumbs").getPath()));
        // 40×30 filling 20: the short side becomes 20 and the long side 40 × 20 / 30 ≈ 26.7,
        // dropped to 26.
        assertJpeg(thumbnail.getString("path"), 26, 20);

        // Width bound 10, height bound 20, quality 80.
        host.call("ImageAssistant", "processImageForUpload", args(large.getPath(), albumId, 10, 20, 80));
        JSONObject upload = await("UPLOAD_IMAGE_READY");
        assertTrue(upload.getString("path").startsWith(new File(media, ".ImageAssistantTemporaryUpload").getPath()));
        // 40×30 scaled by 10/40 = 0.25 gives 10×7.5, dropped to 10×7.
        assertJpeg(upload.getString("path"), 10, 7);

        // 16×12 already fits in 20×20, so the original file is returned unchanged at its own path
        // and size.
        host.call("ImageAssistant", "processImageForUpload", args(small.getPath(), albumId, 20, 20, 80));
        JSONObject own = await("UPLOAD_IMAGE_READY");
        assertTrue(own.getBoolean("success"));
        assertEquals(small.getPath(), own.getString("path"));
        assertEquals(16, own.getInt("width"));
        assertEquals(12, own.getInt("height"));
    }

    @Test
    public void processingAnImageTheMediaStoreLacksFails() throws Exception {
        // A dot-prefixed folder that the media store is expected to have no entry for.
        File hidden = image(".hidden", "a.jpg", 40, 30, 1000);

        host.call("ImageAssistant", "processImageForUpload", args(hidden.getPath(), album(hidden), 20, 20, 80));
        JSONObject result = await("UPLOAD_IMAGE_READY");

        assertFalse(result.getBoolean("success"));
        assertEquals("Could not find image id", result.getString("details"));
        assertFalse(result.has("path"));
    }

    private JSONObject resize(String source, String destination, int scaleMode, int width, int height) throws Exception {
        // Built as an ActionScript ResizeParams object, matching what the extension reads its
        // properties from.
        FREObject params = FREObject.newObject("au.dorderix.mobile.ane.ResizeParams", null);
        params.setProperty("sourcePath", FREObject.newObject(source));
        params.setProperty("destinationPath", FREObject.newObject(destination));
        params.setProperty("scaleMode", FREObject.newObject(scaleMode));
        params.setProperty("width", FREObject.newObject(width));
        params.setProperty("height", FREObject.newObject(height));
        params.setProperty("compressionQuality", FREObject.newObject(80));
        host.call("ImageAssistant", "resizeImage", params);
        return await("IMAGE_RESIZING_COMPLETE");
    }

    @Test
    public void resizeImageFitsFillsOrStretchesIntoAJpeg() throws Exception {
        String source = image("DCIM", "a.jpg", 40, 30, 1000).getPath();
        // The test does not create the out folder, so success also needs the resize to create it.
        String out = new File(host.activity.getCacheDir(), "out/resized.jpg").getPath();

        assertTrue(resize(source, out, 0, 20, 20).getBoolean("success"));
        // Fit, mode 0: the scale is min(20/40, 20/30) = 0.5, giving 20×15.
        assertJpeg(out, 20, 15);
        // Fill scales to cover the box and crops the overflow.
        assertTrue(resize(source, out, 1, 20, 10).getBoolean("success"));
        // 0.5 = max(20/40, 10/30) scales 40×30 to 20×15, then the height is cropped to 10.
        assertJpeg(out, 20, 10);
        assertTrue(resize(source, out, 2, 25, 35).getBoolean("success"));
        // Stretch, mode 2: the exact box is used, whatever the aspect ratio.
        assertJpeg(out, 25, 35);
    }

    @Test
    public void resizeImageRejectsAZeroWidthAndAMissingFile() throws Exception {
        String source = image("DCIM", "a.jpg", 40, 30, 1000).getPath();
        String out = new File(host.activity.getCacheDir(), "resized.jpg").getPath();

        JSONObject zero = resize(source, out, 0, 0, 20);
        assertFalse(zero.getBoolean("success"));
        assertEquals("Invalid resize dimensions", zero.getString("details"));
        JSONObject missing = resize(source + ".gone", out, 0, 20, 20);
        assertFalse(missing.getBoolean("success"));
        assertEquals("Image file does not exist", missing.getString("details"));
        // Neither failure leaves an output file behind.
        assertFalse(new File(out).exists());
    }
}
