/*
 * Keeps favourite GIFs in one SQLite table keyed by GIF id, which SQLiteOpenHelper opens on the
 * first getReadableDatabase or getWritableDatabase call. addFavorite writes a full row,
 * updateFavorite refreshes only the changeable details of a row that already exists, and
 * isFavorite counts the rows with a matching id. details builds the column set that the add and
 * update paths share.
 */
package com.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourite GIFs, kept in SQLite so that they outlive the screen.
 */
public class FavoritesStore extends SQLiteOpenHelper {

    private static final String TABLE = "favorites";

    public FavoritesStore(Context context) {
        // Version 1 of favorites.db; raising this number makes onUpgrade run on the next open.
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, url TEXT, thumb_url TEXT, tags TEXT, total_downloads TEXT, rating TEXT, resolution TEXT, size TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and creates it again empty, so stored favourites are
        // not carried across the change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addFavorite(GifItem gif) {
        // Starts from the shared detail columns, so an add and a later update write those columns
        // the same way.
        ContentValues values = details(gif.getTotalDownloads(), gif.getThumbUrl(), gif.getResolution(), gif.getSize());
        values.put("id", gif.getId());
        values.put("url", gif.getUrl());
        values.put("tags", gif.getTags());
        values.put("rating", gif.getRating());
        // With CONFLICT_REPLACE, adding an id that is already stored overwrites that row instead
        // of failing, so a second add still leaves one row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public boolean isFavorite(String id) {
        // Counts the matching rows without loading them, and binds the id as an argument rather
        // than pasting it into the SQL.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "id = ?", new String[]{id}) > 0;
    }

    /**
     * Writes fresh details to a stored favourite; a GIF that is not a favourite is left out.
     */
    public void updateFavorite(String id, String totalDownloads, String thumbUrl, String resolution, String size) {
        getWritableDatabase().update(TABLE, details(totalDownloads, thumbUrl, resolution, size), "id = ?", new String[]{id});
    }

    private static ContentValues details(String totalDownloads, String thumbUrl, String resolution, String size) {
        ContentValues values = new ContentValues();
        values.put("total_downloads", totalDownloads);
        values.put("thumb_url", thumbUrl);
        values.put("resolution", resolution);
        values.put("size", size);
        return values;
    }
}
