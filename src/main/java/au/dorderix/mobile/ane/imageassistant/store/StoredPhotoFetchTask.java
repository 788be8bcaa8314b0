/*
 * Loads the images of one MediaStore album (bucket) on a background thread and hands each usable
 * one to a listener. doInBackground queries the external image table for that bucket and builds a
 * StoredPhoto for each row through StoredPhotoUtil. It publishes only the photos that pass
 * setupPhoto, and the main-thread callbacks forward those photos and the final album id to the
 * listener unless the task was cancelled.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import au.dorderix.mobile.ane.concurrent.TaskRunnable;

public class StoredPhotoFetchTask extends TaskRunnable {
    private static final String TAG = "dorderix.StoreFetchTsk";

    private StoredPhotoFetchTaskListener _listener;

    public StoredPhotoFetchTask(StoredPhotoFetchTaskListener listener) {
        this._listener = listener;
    }

    public static class StoredPhotoFetchParams {

        public ContentResolver contentResolver;

        public String sortClause;

        public String albumId;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Log.d(TAG, "Doing a background task....");

        // Only the first argument is read, and it must be a StoredPhotoFetchParams.
        StoredPhotoFetchParams loadParams = (StoredPhotoFetchParams) params[0];

        // A null album ends the task with a null result, so onPostExecute reports completion with
        // a null album id.
        if (loadParams.albumId == null) {
            Log.d(TAG, "Found null album, won't execute task");
            return null;
        }

        String[] projection = {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED
        };

        Cursor cursor = null;
        int idxData;
        int idxId;
        int idxDate;
        try {
            // Rows are filtered on bucket_id, and sortClause is passed as the sort order. If query
            // returns null, the next line throws and the catch below reports the album as complete
            // with no photos.
            cursor = loadParams.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    "bucket_id = ?", new String[]{ loadParams.albumId },
                    loadParams.sortClause);

            idxData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            idxId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            idxDate = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);

        } catch (Exception e) {
            Log.d(TAG, "Failed to create cursor to read album images");
            return loadParams.albumId;
        }

        // An album with no rows still reports completion for its id.
        if (!cursor.moveToFirst()) {
            Log.d(TAG, "Cursor is empty");
            cursor.close();
            return loadParams.albumId;
        }

        String imageId;
        String imagePath;
        long date;
        StoredPhoto photo;
        // Cancellation is checked for each row, so a long album stops early. The result is still
        // the album id, but onPostExecute drops it once the task is cancelled.
        while (!cursor.isAfterLast() && !isCancelled()) {

            imageId = cursor.getString(idxId);
            imagePath = cursor.getString(idxData);
            date = cursor.getLong(idxDate);

            if (!isCancelled()) {

                photo = StoredPhotoUtil.createPhoto(imagePath, imageId,
                        loadParams.albumId, date);
                if (StoredPhotoUtil.setupPhoto(photo)) {

                    // Rows whose original file is gone or whose size can't be read are skipped.
                    // The argument order matches the casts in onProgressUpdate.
                    publishProgress(photo, loadParams.albumId);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return loadParams.albumId;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // A cancelled task's photos and completion that were already posted are dropped.
        if (!isCancelled()) _listener.onStoredPhotoFetched((StoredPhoto) values[0], (String) values[1]);
    }

    @Override
    protected void onPostExecute(Object result) {
        Log.d(TAG, "onPostExecute");
        if (!isCancelled()) _listener.onStoredPhotoFetchComplete((String) result);
    }

    @Override
    protected void onExecutionRejected() {
        _listener.onStoredPhotoFetchRejected();
    }

    public interface StoredPhotoFetchTaskListener {

        void onStoredPhotoFetchRejected();

        void onStoredPhotoFetched(StoredPhoto photo, String albumId);

        void onStoredPhotoFetchComplete(String albumId);
    }
}
