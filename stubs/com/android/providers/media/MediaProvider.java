// Stand-in for Android's media provider (authority "media"), which Robolectric lacks. Own code:
// before each query it indexes the image files under external storage into an SQLite table of
// the MediaStore.Images columns that the extension reads, then answers the query through
// SQLiteQueryBuilder, so the extension's selections, GROUP BY and LIMIT clauses run as on a device.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String TABLE = "images";
    private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp" };

    private SQLiteDatabase _db;

    @Override
    public boolean onCreate() {
        _db = SQLiteDatabase.create(null);
        // Only these MediaStore.Images columns exist, so naming any other column in a projection,
        // selection or sort makes SQLite throw here, unlike on Android.
        _db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Other paths, such as video or audio, give null here, though Android's provider serves
        // them.
        if (!uri.getPath().contains("/images/media")) {
            return null;
        }
        // Android fills this index from its media scanner in the background; here every query
        // rescans storage first, so a file written just before is listed at once.
        index();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        return builder.query(_db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Brings the table in line with the image files now under external storage. */
    private void index() {
        Set<String> paths = new HashSet<String>();
        collectImages(Environment.getExternalStorageDirectory(), paths);

        Set<String> indexed = new HashSet<String>();
        Cursor cursor = _db.query(TABLE, new String[] { "_data" }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            indexed.add(cursor.getString(0));
        }
        cursor.close();

        for (String path : indexed) {
            if (!paths.contains(path)) {
                _db.delete(TABLE, "_data = ?", new String[] { path });
            }
        }

        SQLiteStatement insert = _db.compileStatement("INSERT INTO " + TABLE
                + " (_data, bucket_id, bucket_display_name, date_added) VALUES (?, ?, ?, ?)");
        for (String path : paths) {
            if (indexed.contains(path)) continue;
            File file = new File(path);
            File folder = file.getParentFile();
            insert.clearBindings();
            insert.bindString(1, path);
            insert.bindString(2, String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
            insert.bindString(3, folder.getName());
            insert.bindLong(4, file.lastModified() / 1000);
            insert.executeInsert();
        }
        insert.close();
    }

    private static void collectImages(File folder, Set<String> paths) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Hidden files and folders (such as the extension's caches) are skipped, as on a device.
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                collectImages(file, paths);
            } else if (isImage(file.getName())) {
                paths.add(file.getPath());
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's provider accepts inserts, deletes and updates; all three throw here.
        throw new UnsupportedOperationException("The media stand-in indexes files itself");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media stand-in indexes files itself");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media stand-in indexes files itself");
    }
}
