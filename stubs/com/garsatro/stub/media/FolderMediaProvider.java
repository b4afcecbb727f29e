// Stand-in for the device's media store (android MediaProvider, authority "media"), which the
// Robolectric host lacks: it serves the image and video files found under one folder
// (system property stub.media.dir, else the external storage directory) as MediaStore rows.
// Each query rescans the folder into an in-memory SQLite table and runs the caller's projection,
// selection, arguments and sort order on it, as the old MediaProvider did. A video's duration is
// read from its MP4 header. Register it under the authority "media", for example with
// Robolectric.buildContentProvider(FolderMediaProvider.class).create("media").
package com.garsatro.stub.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Unlike Android's MediaProvider, which answers from rows the media scanner has already indexed,
 * this stub empties and rebuilds its table from the folder on every query, so a file added or
 * removed shows up in the very next query with no scan.
 */
public class FolderMediaProvider extends ContentProvider {

    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList("mp4", "m4v", "3gp", "mkv", "webm", "mov", "avi", "ts"));
    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, duration INTEGER, mime_type TEXT, orientation INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    private static File folder() {
        String dir = System.getProperty("stub.media.dir");
        return dir != null ? new File(dir) : Environment.getExternalStorageDirectory();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean video = uri.getPath() != null && uri.getPath().contains("/video/");
        boolean image = uri.getPath() != null && uri.getPath().contains("/images/");
        db.execSQL("DELETE FROM files");
        if (video || image) {
            scan(folder(), video ? VIDEOS : IMAGES, video);
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null || projection.length == 0 ? "*" : String.join(", ", projection));
        sql.append(" FROM files");
        if (selection != null && !selection.isEmpty()) {
            sql.append(" WHERE (").append(selection).append(")");
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        try (Cursor c = db.rawQuery(sql.toString(), selectionArgs)) {
            MatrixCursor out = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = c.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = c.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row[i] = null;
                            break;
                        default:
                            row[i] = c.getString(i);
                    }
                }
                out.addRow(row);
            }
            return out;
        }
    }

    private void scan(File dir, Set<String> kinds, boolean video) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f, kinds, video);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            if (!kinds.contains(ext)) {
                continue;
            }
            File parent = f.getParentFile();
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            v.put("_size", f.length());
            v.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            v.put("bucket_display_name", parent.getName());
            // datetaken is the file's modification time in ms here, whereas Android's
            // MediaProvider takes it from the image's EXIF data or the video's metadata when the
            // file has it.
            v.put("datetaken", f.lastModified());
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("duration", video ? mp4DurationMs(f) : 0);
            v.put("mime_type", (video ? "video/" : "image/") + ("jpg".equals(ext) ? "jpeg" : ext));
            // Orientation is always 0 and width and height stay null in this stub, whereas
            // Android's MediaProvider fills them from the file's metadata.
            v.put("orientation", 0);
            db.insert("files", null, v);
        }
    }

    /** Duration from the movie header box (moov/mvhd), in ms; 0 when the file has none. */
    static long mp4DurationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return findMvhd(in, 0, in.length(), 0);
        } catch (IOException e) {
            return 0;
        }
    }

    private static long findMvhd(RandomAccessFile in, long start, long end, int depth) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return 0;
            }
            if (type == 0x6d6f6f76 && depth == 0) { // "moov"
                return findMvhd(in, pos + header, pos + size, 1);
            }
            if (type == 0x6d766864 && depth == 1) { // "mvhd"
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.skipBytes(16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                } else {
                    in.skipBytes(8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                }
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            pos += size;
        }
        return 0;
    }

    /**
     * Always null in this stub, unlike Android's MediaProvider, which answers a MIME type for its
     * uris.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert, delete and update change nothing in this stub and return null or 0, unlike Android's
     * MediaProvider, which writes its rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
