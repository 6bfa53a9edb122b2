// Stand-in for the device's media provider (authority "media", the database behind MediaStore): the audio
// table (MediaStore.Audio.Media), genres (MediaStore.Audio.Genres) and genre members, kept in an in-memory
// SQLite database. The volume in the Uri (external, internal, ...) is not told apart: all rows share one table.
// Rows come from insert (tests and the start example fill it); this stand-in does not scan files.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MediaProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int GENRES = 3;
    private static final int GENRES_ID = 4;
    private static final int GENRE_MEMBERS = 5;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("media", "*/audio/media", AUDIO);
        URI_MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        URI_MATCHER.addURI("media", "*/audio/genres", GENRES);
        URI_MATCHER.addURI("media", "*/audio/genres/#", GENRES_ID);
        URI_MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteOpenHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, artist TEXT,"
                        + " album TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1,"
                        + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, genre_id INTEGER)");
                // A member row is the song itself (its _id is the song's) with its audio_id and genre_id.
                db.execSQL("CREATE VIEW audio_genres_members AS SELECT audio.*, audio_id, genre_id"
                        + " FROM audio JOIN audio_genres_map ON audio._id = audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(uri);
        builder.setTables(match == GENRE_MEMBERS ? "audio_genres_members" : table(match));
        builder.appendWhere(where(uri, match));
        // The cursor is given no notification Uri, unlike the platform provider's cursors, so it
        // is not told of later changes to the rows.
        return builder.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        values = new ContentValues(values);
        if (match == GENRE_MEMBERS) {
            values.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match == AUDIO && values.getAsString("album") != null && !values.containsKey("album_id")) {
            // Songs of one album share its id; a new album gets the next free one.
            values.put("album_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT album_id FROM audio"
                    + " WHERE album = ? LIMIT 1), IFNULL(MAX(album_id), 0) + 1) FROM audio",
                    new String[]{values.getAsString("album")}));
        }
        long id = db.insert(table(match), null, values);
        // No change is announced through ContentResolver.notifyChange, here or in update and
        // delete, whereas the platform provider notifies observers of the changed Uri.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        return databaseHelper.getWritableDatabase().update(table(match), values,
                DatabaseUtils.concatenateWhere(where(uri, match), selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        return databaseHelper.getWritableDatabase().delete(table(match),
                DatabaseUtils.concatenateWhere(where(uri, match), selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every Uri in this stub, whereas the platform provider answers with MIME types
        // such as MediaStore.Audio.Media.CONTENT_TYPE for the audio table.
        return null;
    }

    private static String table(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case GENRES:
            case GENRES_ID:
                return "genres";
            case GENRE_MEMBERS:
                return "audio_genres_map";
            default:
                throw new IllegalArgumentException("Unknown media Uri");
        }
    }

    /** The rows the Uri itself names: one row by id, or the members of one genre. */
    private static String where(Uri uri, int match) {
        switch (match) {
            case AUDIO_ID:
            case GENRES_ID:
                return "_id = " + ContentUris.parseId(uri);
            case GENRE_MEMBERS:
                return "genre_id = " + Long.parseLong(uri.getPathSegments().get(3));
            default:
                return "";
        }
    }
}
