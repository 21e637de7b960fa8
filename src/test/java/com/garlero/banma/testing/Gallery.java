package com.garlero.banma.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's gallery (MediaStore images) for the album screens: it lists the rows a test puts in
 * and records the files the camera screen asks to be written.
 */
public class Gallery extends ContentProvider {

    /** Rows as the album screen asks for them: name, latitude, longitude, id, bucket id, bucket name, path, date taken. */
    public static final List<Object[]> rows = new ArrayList<>();
    /** The path of each new entry, where the camera app is to write its photo. */
    public static final List<String> inserted = new ArrayList<>();

    /** Empties the gallery and makes it the device's media store. */
    public static void install() {
        rows.clear();
        inserted.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, 1000 + inserted.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
