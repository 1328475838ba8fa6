// Stand-in for androidx.core.content.FileProvider: serves files of the app's external cache dir as
// content://<authority>/<name> (declared in the manifest for the camera capture in ProfileActivity).
package edu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {

    /**
     * Accepts only files lying directly in the external cache dir, and the URI path is the bare
     * file name; androidx reads its roots from XML meta-data and puts the root's name in the path.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        File dir = context.getExternalCacheDir();
        if (dir == null || !dir.getAbsoluteFile().equals(file.getAbsoluteFile().getParentFile())) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + file);
        }
        return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
    }

    File file(Uri uri) {
        return new File(getContext().getExternalCacheDir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = file(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{f.getName(), f.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only a .jpg name gets a type here; androidx looks up any extension.
        return uri.getPath().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
