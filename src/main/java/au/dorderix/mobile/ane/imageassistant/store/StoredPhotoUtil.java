/*
 * Builds StoredPhoto records for album images and manages their cached JPEG thumbnails.
 * createPhoto derives a thumbnail path inside the directory set by setStorageDirectories.
 * setupPhoto then checks the original file and fills in its size, its EXIF orientation and whether
 * the cached thumbnail is newer than the original. The generate and load methods create, save or
 * read bitmaps and apply the orientation to what they return. The directory is static shared state
 * and must be set before createPhoto is used.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import au.dorderix.mobile.util.BitmapUtil;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoredPhotoUtil {
    private static final String TAG = "dorderix.StoredPhotoUtil";

    private static String thumbnailsDir;

    public static void setStorageDirectories(String thumbsDir) {

        thumbnailsDir = thumbsDir;
    }

    /**
     * Saves thumbnail to the local directory as .jpg.
     */
    private static void saveThumbnail(Bitmap thumb, File thumbFile)
            throws IOException {

        FileUtil.createFile(thumbFile, true);

        FileOutputStream fo = new FileOutputStream(thumbFile);
        // JPEG quality is 90 of 100. The stream is closed before the result is checked, so a
        // failed compress still releases the file before the IOException.
        boolean written = thumb.compress(Bitmap.CompressFormat.JPEG, 90, fo);
        fo.close();
        if (!written)
            throw new IOException("Could not write " + thumbFile);
    }

    /**
     * Loads thumbnail for the photo.
     */
    public static Bitmap loadPhotoThumbnail(StoredPhoto photo) {

        try {
            Bitmap thumb = BitmapFactory
                    .decodeFile(photo.getThumbLocation());
            // Thumbnails are stored unrotated, so the orientation is applied on every load. Null
            // comes back when decoding fails or memory runs out.
            if (thumb != null) {
                return BitmapUtil.fixBitmapOrientation(thumb, photo
                        .getOrientation());
            } else {
                Log.e(TAG, "Could not decode thumbnail");
            }

        } catch (OutOfMemoryError memError) {
            Log.e(TAG, "Out of memory error trying to decode thumbnail");
        }
        return null;
    }

    /**
     * Generates a thumbnail for the photo and saves it to the thumbnail
     * location.
     */
    public static Bitmap generatePhotoThumbnail(StoredPhoto photo,
            int thumbSize, boolean returnRotated) {

        Bitmap thumb = null;

        String fullSizePath = photo.getFullSizeLocation();

        // FILL mode is used with a square size, and it receives the originalSize that setupPhoto
        // filled in.
        thumb = BitmapUtil.generateThumbnail(fullSizePath, thumbSize,
                thumbSize, BitmapUtil.THUMBNAIL_MODE_FILL, photo.originalSize);

        try {

            if (thumb != null) {

                File thumbFile = new File(photo.getThumbLocation());
                // The file receives the unrotated bitmap, which matches how loadPhotoThumbnail
                // rotates on read. Only the returned bitmap is rotated, and only when
                // returnRotated is set.
                saveThumbnail(thumb, thumbFile);

                if (returnRotated) {
                    thumb = BitmapUtil.fixBitmapOrientation(
                        thumb, photo.getOrientation());
                }
            }

        } catch (IOException exc) {
            Log.e(TAG, "Got IOException: " + exc.getMessage());
            // A failed save returns null even though a bitmap was generated.
            thumb = null;
        }
        return thumb;
    }

    /**
     * Generates a bitmap from the fullsize photo.
     */
    public static Bitmap generatePhotoBitmap(StoredPhoto photo, int maxWidth,
            int maxHeight) {

        String fullSizePath = photo.getFullSizeLocation();

        // FIT mode keeps the bitmap within maxWidth by maxHeight.
        Bitmap bmp = BitmapUtil.generateThumbnail(fullSizePath, maxWidth,
                maxHeight, BitmapUtil.THUMBNAIL_MODE_FIT);

        Log.d(TAG,  "generatePhotoBitmap: " + fullSizePath);

        return BitmapUtil.fixBitmapOrientation(bmp, photo.getOrientation());
    }

    /**
     * Creates a stored photo instance.
     */
    public static StoredPhoto createPhoto(String imagePath, String imageId,
            String albumId, long dateAdded) {

        // For example, directory "/t", album "42" and image "7" give "/t/42_7.jpg", so the same
        // image in two albums gets two separate thumbnails.
        String thumbPath = StoredPhotoUtil.thumbnailsDir
                + "/" + albumId + "_"
                + imageId + ".jpg";

        return new StoredPhoto(imageId, imagePath, thumbPath, dateAdded);
    }

    /**
     * Checks the original file exists and fills in its size, orientation
     * and whether an up-to-date thumbnail exists.
     */
    public static boolean setupPhoto(StoredPhoto photo) {
        boolean result = false;
        try {
            String fullSizePath = photo.getFullSizeLocation();
            File originalFile = new File(fullSizePath);
            if (!originalFile.exists()) {
                // cannot continue, original file has been removed
                Log.d(TAG, "Full size does not exist");
            } else {
                // Size and orientation are read only once per photo. If the size can't be read,
                // the photo is rejected. The EXIF orientation defaults to normal when the tag is
                // missing.
                if (photo.originalSize == null) {
                    photo.originalSize = BitmapUtil
                            .getBitmapSize(fullSizePath);
                    if (photo.originalSize == null) {
                        return false;
                    }
                    photo.setOrientation(new ExifInterface(fullSizePath)
                            .getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL));
                }
                File thumbFile = new File(photo.getThumbLocation());
                // The thumbnail counts as current only when its modification time is strictly
                // later than the original's. An equal or older time leaves the flag unchanged,
                // since this method never sets it to false.
                if (thumbFile.exists()
                        && originalFile.lastModified() < thumbFile
                                .lastModified()) {
                    Log.d(TAG, "Thumbnail exists");
                    photo.setThumbnailExists(true);
                }
                result = true;
            }
        } catch (IOException exc) {
            // A failure reading EXIF data leaves the result false.
            exc.printStackTrace();
        }
        return result;
    }
}
