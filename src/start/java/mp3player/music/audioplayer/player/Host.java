package mp3player.music.audioplayer.player;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the device's media database (the MediaProvider stand-in in
 * stubs/) registered and filled with songs, and the media player's durations taken from it; and the
 * system's part in running services, which Robolectric only records: a started service is reported
 * running at once and is created and started on the main thread, as Android does (the shadows below,
 * named in robolectric.properties).
 */
public final class Host {

    private Host() {
    }

    private static final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    /**
     * A new process: the app's playback state as a process starts with it, no running service, the
     * media database registered and ShadowMediaPlayer reading each song's duration from it.
     */
    public static void start() {
        MainApplication.songList = new ArrayList<>();
        MainApplication.currentSongIndex = -1;
        MainApplication.isPaused = true;
        MainApplication.isShuffle = false;
        MainApplication.playImmediately = false;
        MainApplication.songChangeHandler = null;
        MainApplication.playPauseHandler = null;
        MainApplication.progressHandler = null;
        MainApplication.currentSongId = -1;
        MainApplication.searchText = null;
        // A new process opens the database files of this run again.
        PlayerDatabaseUtils.closeAll();
        services.clear();
        reportRunning();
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

    /** The running instance of a service, or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller =
                services.get(new ComponentName(RuntimeEnvironment.getApplication(), type));
        return controller == null ? null : type.cast(controller.get());
    }

    private static void startService(Intent intent) {
        ComponentName name = intent.getComponent();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(name, controller);
            reportRunning();
            ServiceController<? extends Service> created = controller;
            post(created::create);
        }
        ServiceController<? extends Service> started = controller;
        post(() -> started.withIntent(intent).startCommand(0, 1));
    }

    private static boolean stopService(ComponentName name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            reportRunning();
            post(controller::destroy);
        }
        return controller != null;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void reportRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running);
    }

    /** startService and stopService run the service, as the system does. */
    @Implements(className = "android.app.ContextImpl")
    public static class RunningContext extends ShadowContextImpl {

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            if (intent.getComponent() != null) {
                Host.startService(intent);
            }
            return name;
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            super.stopService(intent);
            return intent.getComponent() != null && Host.stopService(intent.getComponent());
        }
    }

    /** stopSelf stops the service, as the system does. */
    @Implements(Service.class)
    public static class RunningService extends ShadowService {

        @org.robolectric.annotation.RealObject
        private Service service;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            Host.stopService(new ComponentName(service, service.getClass()));
        }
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
