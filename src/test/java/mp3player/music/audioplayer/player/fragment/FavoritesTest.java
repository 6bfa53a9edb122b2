/*
 * Exercises favourites across the song list, the favourites screen, the player's heart button and
 * an album's options, using the statically imported Screen helpers. Songs are listed by title, so
 * rows 0, 1 and 2 of All Songs are Blue River, Morning Light and Night Drive, while favourites
 * keep the order they were added in. The tests check the toasts and counts each action gives, and
 * that tapping a favourite queues the favourites list itself. They also check that removing a
 * favourite keeps the queue on the playing song, and that favourites persist when the app is
 * started again.
 */
package mp3player.music.audioplayer.player.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mp3player.music.audioplayer.player.AudioPlayerActivity;
import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.service.MusicService;

import static mp3player.music.audioplayer.player.fragment.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void songOptionsAddFavouritesThatPlayLeaveAndStayAfterRestart() {
        HomeActivity activity = start();
        click(activity, R.id.all_song_linearlayout);
        // Row 2 is Night Drive and row 0 is Blue River, so the favourites list reads Night Drive,
        // then Blue River.
        option(activity, 2, R.id.add_to_favorite_linearlayout);
        option(activity, 0, R.id.add_to_favorite_linearlayout);
        assertEquals("Song added to favorites", ShadowToast.getTextOfLatestToast());
        // A second add of the same song is refused with a toast, and the count stays at 2.
        option(activity, 0, R.id.add_to_favorite_linearlayout);
        assertEquals("Song is already in favorites", ShadowToast.getTextOfLatestToast());
        home(activity);
        assertEquals("Favorites (2)", text(activity, R.id.favorite_song_textview));

        click(activity, R.id.favorite_linearlayout);
        assertEquals(Arrays.asList("Night Drive", "Blue River"), titles(MainApplication.getFavoriteSongs()));
        // Tapping row 1 plays Blue River, and assertSame shows the queue is the favourites list
        // object itself.
        tap(activity, 1);
        assertSame(MainApplication.getFavoriteSongs(), MainApplication.songList);
        assertTrue(MusicService.getMediaPlayer().isPlaying());
        assertEquals("Blue River - The Lakes", text(activity, R.id.song_name_textview));

        // On the favourites screen the same option removes the song: row 0, Night Drive, goes, and
        // both the list and its title drop to 1.
        option(activity, 0, R.id.add_to_favorite_linearlayout);
        assertEquals("Song removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Favorites (1)", text(activity, R.id.title_textview));
        home(activity);
        assertEquals("Favorites (1)", text(activity, R.id.favorite_song_textview));

        // Starting again must still show one favourite, so the removal was stored and not only
        // applied in memory.
        activity = start();
        assertEquals("Favorites (1)", text(activity, R.id.favorite_song_textview));
        assertEquals(Arrays.asList("Blue River"), titles(MainApplication.getFavoriteSongs()));
    }

    @Test
    public void theHeartAndAGroupsOptionsAddFavourites() {
        HomeActivity activity = start();
        click(activity, R.id.all_song_linearlayout);
        // Plays Blue River, the first row, so the player's heart acts on that song.
        tap(activity, 0);
        click(activity, R.id.song_imageview);
        ActivityController<AudioPlayerActivity> player =
                Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        View heart = player.get().findViewById(R.id.favorite_button);
        heart.performClick();
        assertEquals("Song added to favorites", ShadowToast.getTextOfLatestToast());
        // Once the song is a favourite, the heart's background switches to the filled drawable.
        assertEquals(R.drawable.favorite_white_fill, background(heart));
        player.pause();

        home(activity);
        click(activity, R.id.album_linearlayout);
        GridView albums = (GridView) activity.findViewById(R.id.grid);
        // Album row 0 is First Steps, and its two songs bring the favourites to 3.
        albums.getAdapter().getView(0, null, albums).findViewById(R.id.detail_relativelayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_to_favorite_linearlayout).performClick();
        assertEquals("Album songs added to favorites", ShadowToast.getTextOfLatestToast());
        home(activity);
        assertEquals("Favorites (3)", text(activity, R.id.favorite_song_textview));

        click(activity, R.id.favorite_linearlayout);
        // Removes favourite row 0, Blue River, while the player is paused; on resume the heart
        // must be redrawn unfilled, so the player rechecks the song then.
        option(activity, 0, R.id.add_to_favorite_linearlayout);
        player.resume();
        assertEquals(R.drawable.favorite_white, background(heart));
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), titles(MainApplication.getFavoriteSongs()));
    }

    @Test
    public void removingAnEarlierFavouriteKeepsThePlayingSong() {
        HomeActivity activity = start();
        click(activity, R.id.all_song_linearlayout);
        for (int position : new int[]{0, 1, 2}) {
            option(activity, position, R.id.add_to_favorite_linearlayout);
        }
        home(activity);
        click(activity, R.id.favorite_linearlayout);
        // Plays row 2, Night Drive, from a favourites queue of Blue River, Morning Light and Night
        // Drive.
        tap(activity, 2);
        // Removing Blue River shifts Night Drive from index 2 to 1; the player must still name
        // Night Drive, so the current index has to move down with it.
        option(activity, 0, R.id.add_to_favorite_linearlayout);

        click(activity, R.id.song_imageview);
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Night Drive", ((TextView) player.findViewById(R.id.player_song_name_textview)).getText().toString());
    }
}
