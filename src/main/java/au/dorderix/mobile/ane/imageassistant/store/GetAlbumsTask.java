/*
 * Builds a list of the device's image albums (MediaStore buckets) on a background thread, each
 * with its id, name and image count, and hands it to the listener on the main thread. The query
 * pairs a DISTINCT bucket id with a selection that appends GROUP BY, so one row comes back per
 * bucket. Counting runs one extra query per album through DeviceMediaUtil.
 */
package au.dorderix.mobile.ane.imageassistant.store;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import au.dorderix.mobile.util.DeviceMediaUtil;

import java.util.ArrayList;
import java.util.List;

public class GetAlbumsTask extends AsyncTask<ContentResolver, Void, List<Album>> {
	public interface GetAlbumsTaskListener {
		public void onAlbumsLoaded(List<Album> albums);
	}
	
	private GetAlbumsTaskListener _listener;
	
	public GetAlbumsTask(GetAlbumsTaskListener listener)
	{
		_listener = listener;
	}
	
	@Override
	protected List<Album> doInBackground(ContentResolver... params) {
		List<Album> list = new ArrayList<Album>();

		ContentResolver cr = params[0];
		// The DISTINCT prefix sits inside the first projection entry, so the bucket id column
		// still resolves by its plain name below.
		String[] projection = new String[]
		{
			"DISTINCT " + MediaStore.Images.Media.BUCKET_ID, 		// album_id
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 			// album_name
			MediaStore.Images.Media.DATA							// file_data
		};

		// closes the WHERE parenthesis early to group the results by album
		String select = MediaStore.Images.Media.DATA + " IS NOT NULL" + ") GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;

		Cursor cursor = cr.query
		(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			projection,
			select,
			null,
			null
		);

		int columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
		int columnIndexName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

		// An empty result leaves the loop without running, and an empty list is passed on.
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			Album a = new Album();
			a.id = cursor.getString(columnIndexId);
			a.name = cursor.getString(columnIndexName);

			// The count runs on this background thread, one query for each album found.
			a.count = DeviceMediaUtil.countImages(cr, a.id);

			list.add(a);
		}
		cursor.close();

		return list;
	}

	@Override
	protected void onPostExecute(List<Album> result)
	{
		// Runs on the main thread once the list is built.
		_listener.onAlbumsLoaded(result);
	}
}
