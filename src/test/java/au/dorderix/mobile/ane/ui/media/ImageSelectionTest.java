/*
 * Robolectric tests that drive the gallery extension context through the ExtensionHarness, calling
 * its functions by name with FREObject arguments, then checking the gallery views in the
 * activity's content view and the status event codes the host records. setUp registers a media
 * provider and creates the DorderixContext and ImageAssistant contexts before the gallery context,
 * then hands the gallery its button and checkbox bitmaps. Each test writes solid-colour photos
 * into the camera folder, creates the view, displays an album and polls the main looper with
 * await, because loading runs off the main thread. Touches go through the decor view, so normal
 * hit-testing and gesture handling choose the target.
 */
package au.dorderix.mobile.ane.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import au.dorderix.mobile.ane.ExtensionHarness;
import au.dorderix.mobile.ane.imageassistant.store.StoredPhoto;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.android.providers.media.MediaProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionTest {

    /**
     * Context type passed to every gallery call and used as the prefix of its status event codes.
     */
    private static final String GALLERY = "ImageSelection";
    /**
     * Colour cycle for written photos: photo i gets COLORS[i % 3], so photos 0, 3 and 6 are red.
     */
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

    /**
     * Recreated for each test in setUp, together with a fresh visible activity.
     */
    private ExtensionHarness host;
    /**
     * Folder under external storage that photos() fills and the device album is read from.
     */
    private File camera;
    /**
     * Decimal hashCode of the lowercased camera path; the tests pass it to displayDeviceAlbum and
     * expect the same string back in each event's "album" field.
     */
    private String albumId;

    @Before
    public void setUp() throws Exception {
        // Without this registration, queries against the media authority would not resolve under
        // Robolectric.
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        // The activity is set up and made visible so views are measured and laid out, and touches
        // can be hit-tested.
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().visible().get());
        host.call("DorderixContext", "init");
        // The first argument matches the 90-pixel thumbnail height checked after the device album
        // loads.
        host.call("ImageAssistant", "initialise", FREObject.newObject(90), FREObject.newObject(600));
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        albumId = String.valueOf(camera.getPath().toLowerCase(Locale.ROOT).hashCode());
        File assets = host.activity.getCacheDir();
        // Each asset is a small solid PNG in the cache dir; the distinct colours let a test tell
        // the bitmaps apart.
        host.call(GALLERY, "init", object(
                "assetCheckboxNormal", image(new File(assets, "normal.png"), 20, 20, Color.WHITE),
                "assetCheckboxSelected", image(new File(assets, "selected.png"), 20, 20, Color.GREEN),
                "assetPreviewClose", image(new File(assets, "close.png"), 60, 30, Color.GRAY),
                "assetSpinner", image(new File(assets, "spinner.png"), 16, 16, Color.BLACK),
                "assetShareButton", image(new File(assets, "share.png"), 30, 30, Color.CYAN)));
    }

    @Test
    public void imageSelectionNeedsAnImageAssistantContextFirst() {
        // A second harness on the same activity with no contexts yet, so creation order can be
        // tested from scratch.
        ExtensionHarness fresh = new ExtensionHarness(host.activity);
        fresh.context("DorderixContext");
        // With only DorderixContext created, creating the gallery context yields null.
        assertNull(fresh.context(GALLERY));
        fresh.context("ImageAssistant");
        assertNotNull(fresh.context(GALLERY));
    }

    @Test
    public void gridShowsTheDeviceAlbumInBatchesAndTheOnlineAlbumOnRequest() throws Exception {
        List<File> photos = photos(25);
        // Created hidden, so the gallery starts INVISIBLE and its loading is throttled.
        createView(0, false);
        GalleryView gallery = child(GalleryView.class);
        assertEquals(View.INVISIBLE, gallery.getVisibility());
        GridView grid = gallery.getAlbumGrid();
        GalleryImagesAdapter album = adapter(grid);

        // The adapter count is set to the full 25 straight away, before any image has loaded.
        host.call(GALLERY, "displayDeviceAlbum", FREObject.newObject(albumId));
        assertEquals(25, album.getCount());
        // While the gallery is hidden, the enumeration stops after its first batch of 20.
        await("the first batch", () -> album.getImage(19) != null);
        // Draining queued work shows that nothing beyond the first batch arrives while the view
        // stays hidden.
        idle();
        assertNull(album.getImage(20));

        // Showing the gallery lets enumeration go on past the first batch.
        host.call(GALLERY, "setVisibility", FREObject.newObject(true));
        assertEquals(View.VISIBLE, gallery.getVisibility());
        await("the whole album with thumbnails", () -> album.getImage(24) != null && thumbnailsShown(grid));
        // Index 0 is the newest photo, so adapter order follows the modification times set in
        // photos().
        assertEquals(photos.get(0).getPath(), album.getImage(0).getFullSizeLocation());
        assertEquals(photos.get(24).getPath(), album.getImage(24).getFullSizeLocation());
        // Thumbnails are written under the app's external files dir, not beside the photos.
        File thumb = new File(album.getImage(0).getStoredPhoto().getThumbLocation());
        assertEquals(new File(host.activity.getExternalFilesDir(null), ".ImageAssistantTemporaryThumbs"),
                thumb.getParentFile());
        assertEquals(90, BitmapFactory.decodeFile(thumb.getPath()).getHeight());

        File cache = host.activity.getCacheDir();
        String thumbA = image(new File(cache, "a.jpg"), 30, 30, Color.RED);
        // Item a has a thumbUrl, item b only an originalUrl, and the third slot is an ActionScript
        // null.
        host.call(GALLERY, "displayOnlineAlbum", FREObject.newObject("web"), array(
                object("id", "a", "originalUrl", thumbA, "thumbUrl", thumbA),
                object("id", "b", "originalUrl", thumbA), null), FREObject.newObject(true));
        // Exactly one thumbnail request (for b) and one info request (for the null slot) are
        // expected once the three tiles are bound.
        await("requests for what the grid lacks", () -> grid.getChildCount() == 3
                && host.codes("ImageSelection.ImageThumbRequested").size() == 1
                && host.codes("ImageSelection.ImageInfoRequested").size() == 1);
        JSONObject thumbRequest = new JSONObject(host.codes("ImageSelection.ImageThumbRequested").get(0));
        assertEquals("b", thumbRequest.getString("id"));
        assertEquals("web", thumbRequest.getString("album"));
        assertEquals(2, new JSONObject(host.codes("ImageSelection.ImageInfoRequested").get(0)).getInt("index"));

        // Answers b's request; the id and album must match the ones in the request event.
        host.call(GALLERY, "setImageThumbnail", FREObject.newObject("b"), FREObject.newObject("web"),
                FREObject.newObject(image(new File(cache, "b.jpg"), 30, 30, Color.GREEN)));
        // Fills the null slot at index 2 with item c, whose blue thumbnail completes the red,
        // green, blue row.
        host.call(GALLERY, "updateImageAt", FREObject.newObject(2), object("id", "c", "originalUrl", thumbA,
                "thumbUrl", image(new File(cache, "c.jpg"), 30, 30, Color.BLUE), "orientation", 1));
        await("the online thumbnails", () -> thumbnailsShown(grid));
        // Tiles 0 to 2 show a.jpg, b.jpg and c.jpg, whose colours follow COLORS in order.
        for (int i = 0; i < 3; i++) {
            assertEquals(COLORS[i], dominant(shown(tile(grid, i).imageView)));
        }

        // Cancelling the display empties the adapter immediately, without a looper run.
        host.call(GALLERY, "cancelDisplay");
        assertEquals(0, album.getCount());
        host.call(GALLERY, "disposeView");
        assertNull(child(GalleryView.class));
        // The host records any exception thrown inside the extension under this code.
        assertTrue(host.codes("UNHANDLED_EXCEPTION").isEmpty());
    }

    @Test
    public void checkboxTapsAndCallsSelectAndDeselectImages() throws Exception {
        List<File> photos = photos(3);
        GridView grid = showAlbum(0, 3);
        GridView selection = child(GalleryView.class).getSelectionGrid();
        // The controller's config is read so the checkbox bitmaps can be compared by identity with
        // assertSame.
        GalleryDisplayConfig config = ((GalleryControllerContext) host.context(GALLERY)).getController().getConfig();

        // A tap, since dx is 0; it lands on the checkbox, not on the image.
        touch(tile(grid, 2).checkBox, 0);
        JSONObject selected = new JSONObject(host.codes("ImageSelection.ImageSelected").get(0));
        assertEquals(photos.get(2).getPath(), selected.getString("nativeUrl"));
        assertEquals(adapter(grid).getImage(2).getStoredPhoto().getThumbLocation(), selected.getString("thumbUrl"));
        // 40 by 30 are the sizes photos() writes, reported from the photo file rather than from
        // its thumbnail.
        assertEquals(40, selected.getInt("width"));
        assertEquals(30, selected.getInt("height"));
        assertEquals(2, selected.getInt("index"));
        assertEquals(albumId, selected.getString("album"));
        assertSame(config.bmpCheckboxSelected, shown(tile(grid, 2).checkBox));

        touch(tile(grid, 2).checkBox, 0);
        JSONObject deselected = new JSONObject(host.codes("ImageSelection.ImageDeselected").get(0));
        assertEquals(photos.get(2).getPath(), deselected.getString("nativeUrl"));
        assertSame(config.bmpCheckboxNormal, shown(tile(grid, 2).checkBox));

        // With selection disallowed, a tap raises ImageSelectionPrevented and no further
        // ImageSelected, so that count stays at 1.
        host.call(GALLERY, "setSelectionAllowed", FREObject.newObject(false));
        touch(tile(grid, 2).checkBox, 0);
        assertEquals(1, host.codes("ImageSelection.ImageSelectionPrevented").size());
        assertEquals(1, host.codes("ImageSelection.ImageSelected").size());
        host.call(GALLERY, "setSelectionAllowed", FREObject.newObject(true));

        touch(tile(grid, 1).checkBox, 0);
        // The selection grid replaces the album grid in place; each is shown only while the other
        // is hidden.
        host.call(GALLERY, "showSelectedImages");
        assertEquals(View.VISIBLE, selection.getVisibility());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        await("the selection grid", () -> selection.getChildCount() == 1 && thumbnailsShown(selection));
        assertEquals(photos.get(1).getPath(), adapter(selection).getImage(0).getFullSizeLocation());
        host.call(GALLERY, "hideSelectedImages");
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Photo 2 was reported by its checkbox event, so only photo 0 is new to select-all.
        host.call(GALLERY, "selectAllImages", FREObject.newObject(0));
        // A three-photo album fits in one pass, so the first event already reports isDone.
        assertTrue(new JSONObject(host.codes("ImageSelection.AllImagesSelected").get(0)).getBoolean("isDone"));
        FREArray added = (FREArray) host.call(GALLERY, "getNewSelectedImages");
        assertEquals(1, added.getLength());
        assertEquals(photos.get(0).getPath(), added.getObjectAt(0).getProperty("nativeUrl").getAsString());
        // After select-all, the selection grid holds all three photos.
        assertEquals(3, adapter(selection).getCount());

        // Device photos are deselected by their file paths under the devicePhotos key.
        host.call(GALLERY, "deselectImages", object("devicePhotos", array(photos.get(1).getPath())));
        assertEquals(2, adapter(selection).getCount());
        host.call(GALLERY, "deselectAllImages", FREObject.newObject(true));
        assertEquals(0, adapter(selection).getCount());
        // Lets the tile redraw that deselection posts land before its checkbox is checked.
        idle();
        assertSame(config.bmpCheckboxNormal, shown(tile(grid, 0).checkBox));
        assertTrue(host.codes("UNHANDLED_EXCEPTION").isEmpty());
    }

    @Test
    public void cancelSelectAllTakesBackWhatARunningSelectAllAdded() throws Exception {
        photos(25);
        // Visible from the start, so enumeration is not held at the first batch.
        createView(0, true);
        GalleryView gallery = child(GalleryView.class);
        host.call(GALLERY, "displayDeviceAlbum", FREObject.newObject(albumId));
        // Select-all starts while the album is still loading.
        host.call(GALLERY, "selectAllImages", FREObject.newObject(0));

        // One message at a time, so the second batch cannot finish before the cancel.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one main-looper task at a time, sleeping when idle so background threads can post,
        // and stops at the first AllImagesSelected, after at most 2000 rounds.
        for (int i = 0; i < 2000 && host.codes("ImageSelection.AllImagesSelected").isEmpty(); i++) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
        }
        // Only the first 20-photo batch is in when the event fires, so isDone is false and 20 are
        // selected.
        assertFalse(new JSONObject(host.codes("ImageSelection.AllImagesSelected").get(0)).getBoolean("isDone"));
        assertEquals(20, adapter(gallery.getSelectionGrid()).getCount());

        // Cancelling takes back all 20 additions and stops further select-all events, while the
        // album itself keeps loading.
        host.call(GALLERY, "cancelSelectAll");
        await("the whole album", () -> adapter(gallery.getAlbumGrid()).getImage(24) != null);
        assertEquals(0, adapter(gallery.getSelectionGrid()).getCount());
        assertEquals(1, host.codes("ImageSelection.AllImagesSelected").size());
        assertNull(host.call(GALLERY, "getNewSelectedImages"));
    }

    @Test
    public void addImagesModeKeepsSelectionsUncommittedUntilCommitted() throws Exception {
        photos(2);
        // Runs in selection mode 2, the mode this test treats as adding images.
        GridView grid = showAlbum(2, 2);
        GridView selection = child(GalleryView.class).getSelectionGrid();

        GalleryDisplayConfig config = ((GalleryControllerContext) host.context(GALLERY)).getController().getConfig();

        touch(tile(grid, 0).checkBox, 0);
        touch(tile(grid, 1).checkBox, 0);
        assertEquals(2, adapter(selection).getCount());
        // Committing empties the selection grid and resets the tiles' checkboxes to normal.
        host.call(GALLERY, "commitSelections");
        assertEquals(0, adapter(selection).getCount());
        idle();
        assertSame(config.bmpCheckboxNormal, shown(tile(grid, 1).checkBox));

        // A committed image picked again is a reselection; clearing drops only the new picks.
        touch(tile(grid, 0).checkBox, 0);
        // The re-tap of photo 0 counts as a reselection, so ImageSelected stays at the two earlier
        // events.
        assertEquals(2, host.codes("ImageSelection.ImageSelected").size());
        assertEquals(1, host.codes("ImageSelection.ImageReselected").size());
        assertSame(config.bmpCheckboxSelected, shown(tile(grid, 0).checkBox));
        // Clearing drops the reselected photo 0 from the grid and its tile returns to the normal
        // checkbox.
        host.call(GALLERY, "clearUncommittedSelections");
        assertEquals(0, adapter(selection).getCount());
        idle();
        assertSame(config.bmpCheckboxNormal, shown(tile(grid, 0).checkBox));
    }

    @Test
    public void tapPreviewsThePhotoAndDragsGoToTheNextAndPrevious() throws Exception {
        photos(3);
        GridView grid = showAlbum(0, 3);

        // A tap on the image rather than the checkbox opens the preview and hides the gallery.
        touch(tile(grid, 1).imageView, 0);
        assertTrue(host.call(GALLERY, "isPreviewing").getAsBool());
        assertEquals(View.INVISIBLE, child(GalleryView.class).getVisibility());
        // Photo 1 is green under the COLORS cycle.
        assertEquals(Color.GREEN, awaitPreview());

        // A leftward drag of 150 pixels moves to the next photo, index 2 (blue); rightward drags
        // go back through 1 (green) to 0 (red).
        touch(child(GalleryPreview.class).getChildAt(0), -150);
        assertEquals(Color.BLUE, awaitPreview());
        touch(child(GalleryPreview.class).getChildAt(0), 150);
        assertEquals(Color.GREEN, awaitPreview());
        touch(child(GalleryPreview.class).getChildAt(0), 150);
        assertEquals(Color.RED, awaitPreview());

        // Closing removes the preview view from the content view and shows the gallery again.
        touch(child(GalleryPreview.class).closeButton, 0);
        assertNull(child(GalleryPreview.class));
        assertFalse(host.call(GALLERY, "isPreviewing").getAsBool());
        assertEquals(View.VISIBLE, child(GalleryView.class).getVisibility());

        String web = image(new File(host.activity.getCacheDir(), "w.jpg"), 40, 40, Color.BLUE);
        // w0 and w2 have no thumbnail yet, so a swipe either way stays on w1, and share sends w1.
        host.call(GALLERY, "displayOnlineAlbum", FREObject.newObject("web"), array(
                object("id", "w0", "originalUrl", web), object("id", "w1", "originalUrl", web, "thumbUrl", web),
                object("id", "w2", "originalUrl", web)), FREObject.newObject(true));
        await("the online thumbnail", () -> grid.getChildCount() == 3 && shown(tile(grid, 1).imageView) != null);
        touch(tile(grid, 1).imageView, 0);
        assertEquals(Color.BLUE, awaitPreview());
        GalleryPreview preview = child(GalleryPreview.class);
        // The share button shows in a preview opened from the online album.
        assertEquals(View.VISIBLE, preview.shareButton.getVisibility());
        // Each direction's swipe is followed by a share tap, so both share events come from the
        // photo the preview stays on.
        for (int dx : new int[] { -150, 150 }) {
            touch(preview.getChildAt(0), dx);
            touch(preview.shareButton, 0);
        }
        List<String> shares = host.codes("ImageSelection.ImageSharingRequested");
        assertEquals(2, shares.size());
        for (String share : shares) {
            assertEquals("w1", new JSONObject(share).getString("id"));
            assertEquals("web", new JSONObject(share).getString("album"));
        }

        host.call(GALLERY, "closePreview");
        assertNull(child(GalleryPreview.class));
        assertFalse(host.call(GALLERY, "isPreviewing").getAsBool());
    }

    // ---- helpers

    private void createView(int selectionMode, boolean visible) {
        // Lays out a 300 by 400 gallery matching the screen size given, three 90-pixel thumbnails
        // per row; colours are ints and the alpha a Double, per value().
        host.call(GALLERY, "createView", object("x", 0, "y", 0, "width", 300, "height", 400, "margin", 5,
                "thumbSize", 90, "imagesPerRow", 3, "imagesSpacing", 5, "previewMargin", 10,
                "previewCloseMargin", 10, "previewBackgroundColor", 0x202020, "previewBackgroundAlpha", 0.8,
                "thumbnailBackground", 0x444444, "screenWidth", 300, "screenHeight", 400,
                "disableSelection", false, "selectionMode", selectionMode), FREObject.newObject(visible));
    }

    /**
     * Returns only once exactly count tiles are bound and every one shows its thumbnail.
     */
    private GridView showAlbum(int selectionMode, int count) throws Exception {
        createView(selectionMode, true);
        GridView grid = child(GalleryView.class).getAlbumGrid();
        host.call(GALLERY, "displayDeviceAlbum", FREObject.newObject(albumId));
        await("the album's thumbnails", () -> grid.getChildCount() == count && thumbnailsShown(grid));
        return grid;
    }

    /** Writes count photos into the camera folder, photo 0 the newest, coloured red, green, blue... */
    private List<File> photos(int count) throws Exception {
        List<File> photos = new ArrayList<File>();
        for (int i = 0; i < count; i++) {
            File file = new File(camera, "IMG_" + i + ".jpg");
            image(file, 40, 30, COLORS[i % 3]);
            // Seconds from a fixed base minus one minute per index, times 1000 for milliseconds;
            // photo 1 is 60 s older than photo 0, so higher indexes are older.
            file.setLastModified((1500000000L - i * 60) * 1000);
            photos.add(file);
        }
        return photos;
    }

    /**
     * Writes a solid-colour bitmap and returns its path for use as a URL or asset; PNG for ".png"
     * names, JPEG at quality 90 otherwise, and parent folders are made first.
     */
    private static String image(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException at
     * the missing value.
     */
    private static FREObject object(Object... pairs) {
        FREObject object = FREObject.newObject("Object", null);
        for (int i = 0; i < pairs.length; i += 2) {
            object.setProperty((String) pairs[i], value(pairs[i + 1]));
        }
        return object;
    }

    private static FREArray array(Object... items) {
        FREArray array = FREArray.newArray(items.length);
        for (int i = 0; i < items.length; i++) {
            // Null items stay null elements, modelling null entries in an ActionScript array.
            array.setObjectAt(i, items[i] == null ? null : value(items[i]));
        }
        return array;
    }

    /**
     * Any type other than FREObject, Integer, Double or Boolean is cast to String, so a Long or
     * Float throws ClassCastException.
     */
    private static FREObject value(Object value) {
        if (value instanceof FREObject) return (FREObject) value;
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Double) return FREObject.newObject((Double) value);
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        return FREObject.newObject((String) value);
    }

    /**
     * Looks only at direct children of the content view and returns the first of the type, or null
     * once a view is removed.
     */
    private <T extends View> T child(Class<T> type) {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    private static GalleryImagesAdapter adapter(GridView grid) {
        return (GalleryImagesAdapter) grid.getAdapter();
    }

    private static GalleryTile tile(GridView grid, int position) {
        // Grid children cover only the visible rows, so the adapter position is offset by the
        // first visible one; position 5 with first visible 3 is child 2.
        return (GalleryTile) grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static Bitmap shown(ImageView view) {
        // Assumes a BitmapDrawable; any other drawable type throws ClassCastException.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean thumbnailsShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView view = ((GalleryTile) grid.getChildAt(i)).imageView;
            if (view.getVisibility() != View.VISIBLE || shown(view) == null) return false;
        }
        // An empty grid counts as not shown, so await keeps polling until tiles exist and each one
        // has a visible bitmap.
        return grid.getChildCount() > 0;
    }

    /** Which of red, green and blue the centre of the bitmap is. */
    private static int dominant(Bitmap bitmap) {
        // Samples the centre pixel, clear of edge artefacts from compression or scaling.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int red = Color.red(pixel), green = Color.green(pixel), blue = Color.blue(pixel);
        // Ties fall to later branches: equal green and blue gives BLUE, and equal red and green
        // gives GREEN when that pair beats blue.
        return red > green && red > blue ? Color.RED : green > blue ? Color.GREEN : Color.BLUE;
    }

    private int awaitPreview() throws Exception {
        ImageView photo = (ImageView) child(GalleryPreview.class).getChildAt(0);
        // A recycled bitmap cannot be sampled with getPixel, so the wait also requires it to be
        // live.
        await("the preview", () -> photo.getVisibility() == View.VISIBLE && shown(photo) != null
                && !shown(photo).isRecycled());
        return dominant(shown(photo));
    }

    @Test
    public void bindingALoadedImageCancelsItsPositionsAndTheRecycledTilesRequests() {
        // Collects the positions whose requests the adapter cancels, in call order.
        final List<Integer> canceled = new ArrayList<Integer>();
        GalleryDisplayConfig config = new GalleryDisplayConfig();
        config.disableSelection = true;
        // Built directly, apart from the controller, with a delegate that accepts every request
        // and records each cancellation.
        GalleryImagesAdapter adapter = new GalleryImagesAdapter(host.activity, config, new GalleryImagesAdapter.Delegate() {
            public boolean imageAtIndexRequested(int index) { return true; }
            public void imageAtIndexRequestCanceled(int index) { canceled.add(index); }
            public void imageTapDetected(GalleryImage image) { }
            public boolean imageCheckboxTapDetected(GalleryImage image) { return false; }
        }, false);
        adapter.setCount(2);
        adapter.addImage(new GalleryImage(new StoredPhoto("a", "/a.jpg", null, 0), albumId, false, false, null));
        adapter.setCount(5);
        // Binding tiles for positions 0, 1, 3 and 4 from nothing leaves the adapter with pending
        // requests.
        adapter.getView(0, null, null);
        adapter.getView(1, null, null);
        View tile = adapter.getView(3, null, null);
        adapter.getView(4, null, null);
        // The images move down one place; the requests for 0, 1, 3 and 4 stay.
        adapter.removeImage(0);

        // Rebinds the tile last used for position 3 to position 1; the expected order is position
        // 1's request, then the tile's old position 3.
        adapter.getView(1, tile, null);
        assertEquals(java.util.Arrays.asList(1, 3), canceled);
    }

    /** A finger on the screen: down on the view's centre, moved by dx pixels, up (dx 0 is a tap). */
    private void touch(View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The start point is shifted by half of dx so the drag is centred on the view; with dx
        // -150 and a centre of 150, the finger moves from 225 to 75.
        float x = at[0] + view.getWidth() / 2f - dx / 2f, y = at[1] + view.getHeight() / 2f;
        View window = host.activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Dispatching to the decor view sends the gesture through normal hit-testing, as a real
        // touch would be routed.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Click and gesture handlers post work to the main looper, which has to run before the
        // test checks the outcome.
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds; the work itself runs on TaskManager threads. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 16 ms on the looper plus a 5 ms real sleep, so background threads
        // get at least about 5 s in all.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            Thread.sleep(5);
        }
        // The message names what was awaited, so a timeout shows which stage stalled.
        fail("Timed out waiting for " + what);
    }
}
