/*
 * Builds the home screen over three seeded songs and checks that each menu label shows the size of
 * its group. The songs are added and reloaded before the activity is built, so the counts come
 * from them.
 */
package mp3player.music.audioplayer.player;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeMenuCountsTheLibrary() {
        Host.start();
        Host.addSong("Morning Light", "Anna Berg", "First Steps", "Pop", "/sdcard/Music/morning_light.mp3", 185000);
        Host.addSong("Night Drive", "Anna Berg", "First Steps", "Pop", "/sdcard/Music/night_drive.mp3", 242000);
        Host.addSong("Blue River", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/Jazz/blue_river.mp3", 301000);
        Host.reload();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains tasks posted to the main looper during setup, so label text set after setup
        // returns is in place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("All Songs (3)", text(activity, R.id.all_song_textview));
        // There are two artists because both First Steps songs are by Anna Berg. The two folders
        // are /sdcard/Music and /sdcard/Music/Jazz, and the two genres are Pop and Jazz.
        assertEquals("Artists (2)", text(activity, R.id.artist_song_textview));
        assertEquals("Albums (2)", text(activity, R.id.album_song_textview));
        assertEquals("Folders (2)", text(activity, R.id.folder_textview));
        assertEquals("Genres (2)", text(activity, R.id.genres_textview));
        assertEquals("Favorites (0)", text(activity, R.id.favorite_song_textview));
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
