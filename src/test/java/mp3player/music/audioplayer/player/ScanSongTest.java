package mp3player.music.audioplayer.player;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanSongTest {

    @Test
    public void scanFindsASongAddedSinceTheStart() {
        Context context = RuntimeEnvironment.getApplication();
        HomeActivity activity = SettingsTest.home();
        long first = Host.addSong("Morning Light", "Anna Berg", "First Steps", "Pop", "/sdcard/Music/morning_light.mp3", 185000);
        Host.reload();
        int playlist = PlayerDatabaseUtils.insertPlayList("Road", context);
        PlayerDatabaseUtils.insertPlayListSong(first, playlist + "", context);
        MainApplication.refreshPlaylists(context);
        Host.addSong("Blue River", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/blue_river.mp3", 301000);

        SettingsTest.click(activity, R.id.scan_music_linearlayout);
        assertEquals("Scan Music", SettingsTest.text(activity, R.id.title_textview));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()));
        assertEquals("2 songs found", SettingsTest.text(activity, R.id.scan_result_textview));
        Song reloaded = MainApplication.getSongById(first);
        assertSame(reloaded, MainApplication.getPlaylistSongsMap().get(playlist).get(0));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All Songs (2)", SettingsTest.text(activity, R.id.all_song_textview));
        assertEquals("Artists (2)", SettingsTest.text(activity, R.id.artist_song_textview));
        assertEquals("Genres (2)", SettingsTest.text(activity, R.id.genres_textview));
    }
}
