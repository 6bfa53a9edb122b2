package mp3player.music.audioplayer.player.service;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.Host;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Test
    public void playButtonPlaysTheShownSong() {
        Host.start();
        Host.addSong("Blue River", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/Jazz/blue_river.mp3", 301000);
        Host.reload();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MusicService.getMediaPlayer().isPlaying());
        assertFalse(MainApplication.isPaused);
        assertEquals("05:01", ((TextView) activity.findViewById(R.id.song_total_duration_textview)).getText().toString());
    }
}
