/*
 * Checks the Recently Played list through the shared Screen helpers. Each played song appears
 * once, most recent first, and the home count follows the list. Tapping a row plays from the order
 * shown, and the list survives a process restart.
 */
package mp3player.music.audioplayer.player.fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.service.MusicService;

import static mp3player.music.audioplayer.player.fragment.Screen.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    @Test
    public void playedSongsComeFirstOnceAndATapPlaysTheShownList() {
        HomeActivity activity = start();
        click(activity, R.id.all_song_linearlayout);
        // The rows are Blue River, Morning Light, Night Drive, so this plays Blue River, Morning
        // Light, Night Drive and Blue River again; the repeat moves Blue River up instead of
        // adding a fourth entry.
        for (int position : new int[]{0, 1, 2, 0}) {
            tap(activity, position);
        }
        home(activity);
        assertEquals("Recently Played (3)", text(activity, R.id.recent_play_song_textview));
        click(activity, R.id.recent_play_linearlayout);
        assertEquals(Arrays.asList("Blue River", "Night Drive", "Morning Light"), titles(MainApplication.getRecentPlaySongList()));

        // Playing the tapped song moves it to the top of the recent list; the queue keeps the
        // order that was shown.
        tap(activity, 2);
        assertEquals("Morning Light - Anna Berg", text(activity, R.id.song_name_textview));
        assertEquals("/sdcard/Music/morning_light.mp3", MainApplication.songList.get(MainApplication.currentSongIndex).getPath());
        assertEquals(Arrays.asList("Morning Light", "Blue River", "Night Drive"), titles(MainApplication.getRecentPlaySongList()));
        // The queue is Blue River, Night Drive, Morning Light as it was shown, so next from the
        // last index goes to Blue River at index 0.
        click(activity, R.id.next_button);
        assertEquals("Blue River - The Lakes", text(activity, R.id.song_name_textview));
        assertTrue(MusicService.getMediaPlayer().isPlaying());

        activity = start();
        assertEquals("Recently Played (3)", text(activity, R.id.recent_play_song_textview));
        // Playing Blue River through next moved it to the top, and the restarted app reads that
        // order back.
        assertEquals(Arrays.asList("Blue River", "Morning Light", "Night Drive"), titles(MainApplication.getRecentPlaySongList()));
    }
}
