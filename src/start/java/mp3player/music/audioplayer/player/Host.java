package mp3player.music.audioplayer.player;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part under Robolectric: the device's media database (the MediaProvider stand-in in
 * stubs/) registered and filled with songs, and the media player's durations taken from it.
 */
public final class Host {

    private Host() {
    }

    /** Registers the media database and lets ShadowMediaPlayer read each song's duration from it. */
    public static void start() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
    }

    /** Adds a song file to the media database and returns its id. */
    public static long addSong(String title, String artist, String album, String genre, String path, int durationMs) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, 1000L + durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
        long genreId = -1;
        try (Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID}, MediaStore.Audio.Genres.NAME + "=?",
                new String[]{genre}, null)) {
            if (cursor.moveToFirst()) {
                genreId = cursor.getLong(0);
            }
        }
        if (genreId < 0) {
            ContentValues genreValues = new ContentValues();
            genreValues.put(MediaStore.Audio.Genres.NAME, genre);
            genreId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreValues));
        }
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, id);
        resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
        return id;
    }

    /** Reloads the app's library, which MainApplication read before the host filled the database. */
    public static void reload() {
        MainApplication.refreshSongs(RuntimeEnvironment.getApplication());
        MainApplication.refreshAlbums(RuntimeEnvironment.getApplication());
        MainApplication.refreshArtists(RuntimeEnvironment.getApplication());
        MainApplication.refreshPlaylists(RuntimeEnvironment.getApplication());
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (DataSource.toDataSource(cursor.getString(0)).equals(source)) {
                    return new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0);
                }
            }
        }
        return null;
    }
}
