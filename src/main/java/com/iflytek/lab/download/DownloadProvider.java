/*
 * Routes every content URI to one of two SQLite tables through a UriMatcher, so query, insert,
 * update and delete share the same table lookup. An insert into the list table also starts a
 * background fetch. The fetch streams to a .part file, renames it to the target and then writes a
 * row into the finished table. A failed fetch only logs and deletes the partial file; the list row
 * stays as inserted.
 */
package com.iflytek.lab.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.iflytek.lab.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the rows of DownloadList and Downloaded. Each row inserted into DownloadList is fetched
 * from its uri into its local_uri on a worker thread; when the file is whole, a Downloaded row
 * records it.
 */
public class DownloadProvider extends ContentProvider {
    public static final String AUTHORITY = "com.iflytek.ggread.download";
    private static final String TAG = "DownloadProvider";
    private static final String LIST = "downloadlist";
    private static final String DONE = "downloaded";
    /**
     * With NO_MATCH as the default, a URI that fits neither pattern matches as -1, which table()
     * turns into an exception.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, LIST, 1);
        MATCHER.addURI(AUTHORITY, DONE, 2);
    }

    /**
     * Set in onCreate, which runs before any query or insert; the helper opens or creates
     * download.db only on the first getReadableDatabase or getWritableDatabase call.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The helper's onCreate runs only when download.db does not exist yet, so both
                // tables are always made together.
                db.execSQL("create table " + LIST + " (_id integer primary key autoincrement, title text,"
                        + " local_uri text, control integer, uri text, notification integer,"
                        + " open_when_downloaded integer, last_modified integer)");
                db.execSQL("create table " + DONE + " (_id integer primary key autoincrement, _data text,"
                        + " mimetype text, uri text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Returning true reports that the provider loaded; no database work happens at this point.
        return true;
    }

    /**
     * Code 1 maps to the list table and 2 to the finished table. A URI with an id appended, such
     * as .../downloadlist/5, fits neither pattern, so it throws IllegalArgumentException here.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 1:
                return LIST;
            case 2:
                return DONE;
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as a directory type, for example
        // vnd.android.cursor.dir/downloaded.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be stored; in that case the
        // method returns null and no download starts.
        if (id < 0) {
            return null;
        }
        // Only list rows start a fetch, using their uri and local_uri values; an insert into the
        // finished table just stores the row.
        if (LIST.equals(table(uri))) {
            download(values.getAsString("uri"), values.getAsString("local_uri"));
        }
        // The returned URI is the table URI with the new row id appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    /** Fetches url into the file path; a whole file is recorded in Downloaded. */
    private void download(final String url, final String path) {
        // Each list insert gets its own thread, so insert returns before the file arrives, and
        // several downloads can run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // Writing into path + ".part" means the target name only appears once the whole
                // response body has been read.
                File part = new File(path + ".part");
                try {
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the output stream fails and the catch below handles it.
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // InputStream.read returns -1 at end of stream, which ends the loop.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // The connection is disconnected after try-with-resources has closed both
                        // streams, even when reading or writing throws.
                        connection.disconnect();
                    }
                    // File.renameTo reports failure by returning false rather than throwing, so
                    // this turns it into an exception that reaches the catch.
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("can't move " + part + " to " + file);
                    }
                    // The finished row holds the local path as _data, a fixed package-archive MIME
                    // type and the source URL. It goes straight to the database rather than
                    // through insert(), so it never starts another fetch.
                    ContentValues done = new ContentValues();
                    done.put("_data", path);
                    done.put("mimetype", "application/vnd.android.package-archive");
                    done.put("uri", url);
                    helper.getWritableDatabase().insert(DONE, null, done);
                } catch (Exception e) {
                    // Covers network, file and rename failures alike: the partial file is removed
                    // and only a log line remains.
                    part.delete();
                    Logging.e(TAG, "download of " + url + " failed: " + e);
                }
            }
        }, "Download_Thread").start();
    }
}
