/*
 * Drives the Scan Music row of the home activity and checks what a rescan changes. Each test seeds
 * songs through Host, then adds more without reloading, so only the scan can find them. It then
 * clicks the scan row and asserts the found count and that the scanner was pointed at the public
 * Music folder. It also checks that objects already held by a playlist or by the playing queue are
 * replaced by rescanned ones without losing their place. SettingsTest helpers build the activity
 * and click views with the main looper drained.
 */
package mp3player.music.audioplayer.player;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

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
        // The playlist id comes back as an int and is passed as a string; after refreshPlaylists,
        // getPlaylistSongsMap has an entry under that id before the scan runs.
        PlayerDatabaseUtils.insertPlayListSong(first, playlist + "", context);
        MainApplication.refreshPlaylists(context);
        // Blue River is added after the reload, so the app does not know it until the scan runs.
        Host.addSong("Blue River", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/blue_river.mp3", 301000);

        SettingsTest.click(activity, R.id.scan_music_linearlayout);
        assertEquals("Scan Music", SettingsTest.text(activity, R.id.title_textview));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()));
        // Two songs are found: Morning Light from before, and Blue River picked up by the scan.
        assertEquals("2 songs found", SettingsTest.text(activity, R.id.scan_result_textview));
        Song reloaded = MainApplication.getSongById(first);
        // This uses assertSame, not assertEquals: the playlist must now point at the Song object
        // built by the scan, so a playlist still holding the pre-scan instance fails here.
        assertSame(reloaded, MainApplication.getPlaylistSongsMap().get(playlist).get(0));

        activity.onBackPressed();
        // Back returns to the home menu, and idling lets its labels redraw with the rescanned
        // counts; Pop and Jazz make two genres.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All Songs (2)", SettingsTest.text(activity, R.id.all_song_textview));
        assertEquals("Artists (2)", SettingsTest.text(activity, R.id.artist_song_textview));
        assertEquals("Genres (2)", SettingsTest.text(activity, R.id.genres_textview));
    }

    @Test
    public void scanWhileASongPlaysKeepsItAndItsNext() {
        HomeActivity activity = SettingsTest.home();
        for (String title : new String[]{"Cold Coffee", "Desert Rose", "Echo Street"}) {
            Host.addSong(title, "Mira Tan", "Days", "Pop", "/sdcard/Music/" + title + ".mp3", 185000);
        }
        Host.reload();
        SettingsTest.click(activity, R.id.all_song_linearlayout);
        ListView list = activity.findViewById(R.id.song_listview);
        // The list is in title order, so position 1 is Desert Rose, and tapping it starts that
        // song.
        list.performItemClick(null, 1, 0);
        Host.addSong("Bright Morning", "Mira Tan", "Days", "Pop", "/sdcard/Music/bright_morning.mp3", 185000);
        // Both new titles sort ahead of Cold Coffee, giving Autumn, Bright, Cold, Desert, Echo.
        // Desert Rose therefore moves from index 1 to index 3, and the scan must move
        // currentSongIndex with it.
        Host.addSong("Autumn Bus", "Mira Tan", "Days", "Pop", "/sdcard/Music/autumn_bus.mp3", 185000);

        SettingsTest.click(activity, R.id.menu_icon_linearlayout);
        SettingsTest.click(activity, R.id.scan_music_linearlayout);
        assertEquals("5 songs found", SettingsTest.text(activity, R.id.scan_result_textview));
        assertEquals("Desert Rose", MainApplication.songList.get(MainApplication.currentSongIndex).getTitle());
        // Next must play the song after Desert Rose, Echo Street, and not old index plus one,
        // which after the scan holds Cold Coffee.
        SettingsTest.click(activity, R.id.next_button);
        assertEquals("Echo Street - Mira Tan", SettingsTest.text(activity, R.id.song_name_textview));
    }
}
