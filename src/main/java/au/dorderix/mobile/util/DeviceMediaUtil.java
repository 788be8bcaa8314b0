/*
 * Reads the MediaStore image index to tell whether a media scan is running, to keep a list of
 * image albums (buckets) stored outside the device's own storage path, and to count images per
 * bucket or since a given time. getExternalAlbums takes the list from its previous call, clears
 * its flags, recounts known buckets through countImages and appends new ones. Callers pass the
 * same list back each time to see what changed. Every query goes through the caller's
 * ContentResolver.
 */
package au.dorderix.mobile.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceMediaUtil
{
    private static final String TAG = "dorderix.DeviceMediaUtil";

    /**
     * Queries the scanner URI for its volume column. A single row naming the external volume gives
     * true. A null cursor, zero or several rows, or any other volume give false.
     */
    public static boolean isMediaScannerScanning(final ContentResolver contentResolver)
    {
        boolean result = false;

        Cursor cursor = contentResolver.query(MediaStore.getMediaScannerUri(), new String[] { "volume" }, null, null, null);
        if(cursor != null)
        {
            if(cursor.getCount() == 1)
            {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * The list passed in is changed in place and returned, not copied, and a null list starts a
     * new one. If the query cannot be opened, the list comes back with its flags already cleared.
     */
    public static List<ExternalAlbum> getExternalAlbums(final ContentResolver contentResolver, final List<ExternalAlbum> previousList)
    {
        List<ExternalAlbum> albums = previousList == null ? new ArrayList<ExternalAlbum>() : previousList;

        String deviceStoragePath = Environment.getExternalStorageDirectory().getPath();
        // Index of the last entry present before this pass. Albums appended below sit past it and
        // are never searched again. For example, 3 previous albums give lastKnownIndex = 2, and indices 2 to
        // 0 are searched.
        int lastKnownIndex = albums.size() - 1;

        // The DISTINCT prefix, and a selection that closes its own parenthesis and appends GROUP
        // BY, rely on the provider wrapping the selection in parentheses, so the query yields one
        // row per bucket instead of one per image.
        final String[] projection = {"DISTINCT " + MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
        final String selection = MediaStore.Images.Media.DATA + " IS NOT NULL) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;
        final String[] selectionArgs = null;
        final Cursor cursor;

        int iii;
        String bucketId, bucketName, imagePath, bucketPath;
        boolean exists;

        // Flags describe only the latest pass, so each previously known album starts it as neither
        // new nor updated.
        for(iii = lastKnownIndex; iii > -1; iii--)
        {
            albums.get(iii).isNew = false;
            albums.get(iii).isUpdated = false;
        }

        int columnIndexBucketId;
        int columnIndexBucketName;
        int columnIndexImagePath;

        try
        {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

            columnIndexBucketId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            columnIndexBucketName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            columnIndexImagePath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Failed to create cursor to read album images");
            return albums;
        }

        if(cursor.moveToFirst())
        {
            do
            {
                ExternalAlbum album = null;
                imagePath = cursor.getString(columnIndexImagePath);
                bucketId = cursor.getString(columnIndexBucketId);
                bucketName = cursor.getString(columnIndexBucketName);

                exists = false;
                if(bucketId != null && bucketName != null && imagePath != null)
                {
                    // getParent returns null for a path with no separator, and the add test below
                    // then treats such a bucket as outside device storage whenever the storage
                    // path is non-null.
                    bucketPath = new File(imagePath).getParent();

                    for(iii = lastKnownIndex; iii > -1; iii--)
                    {
                        if(bucketId.equals(albums.get(iii).id))
                        {
                            exists = true;

                            // Each known bucket costs one count query per pass. For example, a
                            // stored count of 5 and a new count of 7 set count to 7 and isUpdated
                            // to true.
                            int lastCount = countImages(contentResolver, bucketId);
                            album = albums.get(iii);
                            if(lastCount != album.count)
                            {
                                Log.d(TAG, "Updating: " + bucketName + "[" + bucketId + "]");
                                album.count = lastCount;
                                album.isUpdated = true;
                            }
                            break;
                        }
                    }

                    // Only albums outside the device's own storage are added
                    if(!exists && ((bucketPath != null && !bucketPath.contains(deviceStoragePath)) || (bucketPath == null && deviceStoragePath != null)))
                    {
                        // The storage test is a substring match, so a parent of /mnt/card/Pics
                        // against a storage path of /mnt/device is added, while any parent
                        // containing the storage path anywhere is skipped.
                        Log.d(TAG, "Adding: " + bucketName + "[" + bucketId + "]");
                        album = new ExternalAlbum();
                        album.id = bucketId;
                        album.name = bucketName;
                        album.isNew = true;
                        album.isUpdated = true;
                        album.count = countImages(contentResolver, bucketId);
                        album.checkPath = imagePath;
                        albums.add(album);
                    }
                }
            }while(cursor.moveToNext());
        }
        else
        {
            Log.d(TAG, "Cursor is empty");
        }

        cursor.close();

        return albums;
    }

    public static int countImages(final ContentResolver contentResolver, final String albumId)
    {
        int result = 0;

        // Null arguments give 0 and a debug log. Otherwise the single COUNT (*) column of the one
        // result row is read, with the bucket id bound as a parameter.
        if(contentResolver != null && albumId != null)
        {
            final String[] projection = new String[] { "COUNT (*)" };
            String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            String[] args = new String[] { albumId };
            Cursor albumImages = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);
            albumImages.moveToFirst();
            result = albumImages.getInt(0);
            albumImages.close();
        }
        else
        {
            Log.d(TAG, "Invalid arguments: contentResolver=" + contentResolver + ", albumId=" + albumId);
        }

        return result;
    }

    /**
     * The comparison is inclusive, so since = 1000 also counts an image added at exactly 1000;
     * MediaStore keeps DATE_ADDED in seconds since the epoch.
     */
    public static int countImagesAddedSince(final ContentResolver contentResolver, final int since)
    {
        final String[] projection = new String[] { "COUNT (*)" };
        final String selection = MediaStore.Images.Media.DATE_ADDED + ">=?";
        final String[] args = new String[] { String.valueOf(since) };
        final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null);

        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();

        return result;
    }

    /**
     * Mutable record for one bucket, filled and flagged by getExternalAlbums. isNew is true only
     * on the pass that added it, and isUpdated is true on that pass or when its image count
     * changed.
     */
    public static class ExternalAlbum
    {
        public String id;
        public String name;
        public boolean isNew;
        public boolean isUpdated;
        public int count;

        public String checkPath;

        @Override
        public String toString()
        {
            // For name Pics, id 42 and count 7 this yields Pics [id=42] - 7.
            return name + " [id=" + id + "] - " + count;
        }
    }
}
