/*
 * Keeps a static, shared list of picture files and serves each one as a media content URI whose
 * last segment is its index in that list. add appends the file and returns the URI; query and
 * openFile both turn the URI's last segment back into the file. query answers with a one-row
 * cursor whose only column, "_data", holds the file's path. insert, delete and update change
 * nothing.
 */
package com.zenrotro.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery: each picture picked for the app, served as the media provider serves it,
 * with its file path in the "_data" column.
 */
public class Gallery extends ContentProvider {

	private static final List<File> pictures = new ArrayList<File>();

	static Uri add(File picture) {
		pictures.add(picture.getAbsoluteFile());
		// The index is the list size after the append, minus one: the first picture gets
		// ".../media/0", the second ".../media/1".
		return Uri.parse("content://media/external/images/media/" + (pictures.size() - 1));
	}

	private static File file(Uri uri) {
		// A last segment that is not a number throws NumberFormatException, and an index past the
		// list end throws IndexOutOfBoundsException.
		return pictures.get(Integer.parseInt(uri.getLastPathSegment()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
		cursor.addRow(new Object[] { file(uri).getPath() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored, so every picture opens read-only.
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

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
