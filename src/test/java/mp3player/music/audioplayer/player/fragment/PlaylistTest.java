/*
 * Drives the playlist screens of the home activity under Robolectric: creating and renaming
 * playlists, adding songs from All Songs and from the full player, removing songs and deleting a
 * playlist. The helpers road, rows, name and choices build on the shared Screen steps. Each
 * start() seeds the same three-song library while the database files stay, so a later start()
 * reads back what an earlier session saved. Every click is followed by idling the main looper so
 * posted work settles before the assertions run.
 */
package mp3player.music.audioplayer.player.fragment;

import android.widget.LinearLayout;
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
import mp3player.music.audioplayer.player.Host;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.service.MusicService;

import static mp3player.music.audioplayer.player.fragment.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Row 0 of this layout is the create row and each saved playlist follows it, so with n
     * playlists the layout has n + 1 children.
     */
    private static LinearLayout rows(HomeActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.playlist_linearlayout);
    }

    private static String name(HomeActivity activity, int row) {
        return ((TextView) rows(activity).getChildAt(row).findViewById(R.id.playlist_name_textview)).getText().toString();
    }

    /** The add-to-playlist dialog of a song's options or of the full player: create row, then one row a playlist. */
    private static LinearLayout choices() {
        return (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_linearlayout);
    }

    /** Creates the playlist "Road" and adds the All Songs rows at these positions to it, in order. */
    private static HomeActivity road(int... positions) {
        HomeActivity activity = start();
        click(activity, R.id.playlist_linearlayout);
        rows(activity).getChildAt(0).performClick();
        type("Road", R.id.folder_name_edittext, R.id.save_button);
        home(activity);
        click(activity, R.id.all_song_linearlayout);
        for (int position : positions) {
            option(activity, position, R.id.add_to_playlsit_linearlayout);
            // Row 0 of this dialog creates a new playlist, so child 1 is Road, the only playlist
            // at this point.
            choices().getChildAt(1).performClick();
        }
        return activity;
    }

    @Test
    public void createRenameAndRefuseTakenNames() {
        HomeActivity activity = start();
        click(activity, R.id.playlist_linearlayout);
        // The second Road is refused, so three rows remain: the create row, Road and Calm.
        for (String name : new String[]{"Road", "Calm", "Road"}) {
            rows(activity).getChildAt(0).performClick();
            type(name, R.id.folder_name_edittext, R.id.save_button);
        }
        assertEquals("A playlist with this name already exists", message());
        assertEquals(3, rows(activity).getChildCount());

        // Renaming Calm to road is refused with the same message, so the taken-name check ignores
        // case.
        rows(activity).getChildAt(2).findViewById(R.id.edit_imageview).performClick();
        type("road", R.id.folder_name_edittext, R.id.save_button);
        assertEquals("A playlist with this name already exists", message());
        rows(activity).getChildAt(2).findViewById(R.id.edit_imageview).performClick();
        type("Night", R.id.folder_name_edittext, R.id.save_button);
        assertEquals("Night", name(activity, 2));

        // A fresh start() reloads from the kept database, and rows 1 and 2 show the saved names
        // with the rename applied.
        activity = start();
        click(activity, R.id.playlist_linearlayout);
        assertEquals(Arrays.asList("Road", "Night"), Arrays.asList(name(activity, 1), name(activity, 2)));
    }

    @Test
    public void songsAddedFromTheListsAndThePlayerPlayLeaveAndGoWithTheirPlaylist() {
        // All Songs lists Blue River, Morning Light, Night Drive, so positions 0, 2, 1, 2 add Blue
        // River, Night Drive and Morning Light, and then Night Drive again, which is refused with
        // a toast.
        HomeActivity activity = road(0, 2, 1, 2);
        assertEquals("Song is already in this playlist", ShadowToast.getTextOfLatestToast());

        activity = start();
        click(activity, R.id.playlist_linearlayout);
        rows(activity).getChildAt(1).findViewById(R.id.name_linearlayout).performClick();
        idle();
        // Opening Road queues its songs in the order the library was seeded, not the order in
        // which they were added to the playlist.
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Blue River"), titles(MainApplication.playlistSongs));
        tap(activity, 1);
        assertEquals("Night Drive - Anna Berg", text(activity, R.id.song_name_textview));
        // Inside a playlist the same options entry removes the song, here Blue River at row 2,
        // leaving two rows.
        option(activity, 2, R.id.add_to_playlsit_linearlayout);
        assertEquals("Song removed from playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(activity).getAdapter().getCount());

        // The song image starts the full player; its intent is passed to a separately built
        // AudioPlayerActivity.
        click(activity, R.id.song_imageview);
        ActivityController<AudioPlayerActivity> player =
                Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        player.get().findViewById(R.id.add_playlist_button).performClick();
        // The player's dialog holds the create row and Road.
        assertEquals(2, choices().getChildCount());
        // Typing a new name and clicking the icon creates Mix and adds the playing Night Drive to
        // it in one step.
        type("Mix", R.id.folder_name_edittext, R.id.icon_imageview);
        assertEquals("Song added to playlist", message());
        player.pause();

        home(activity);
        click(activity, R.id.playlist_linearlayout);
        assertEquals("Mix", name(activity, 2));
        // Deleting Road, which the current song plays from, leaves the create row and Mix, stops
        // the music service and marks playback paused.
        rows(activity).getChildAt(1).findViewById(R.id.delete_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        idle();
        assertEquals(2, rows(activity).getChildCount());
        assertNull(Host.service(MusicService.class));
        assertTrue(MainApplication.isPaused);

        // After a restart only Mix is left, holding Night Drive, and the playlist-songs map has no
        // entry under id 1.
        activity = start();
        assertEquals(1, MainApplication.getPlaylists().size());
        assertEquals(Arrays.asList("Night Drive"), titles(MainApplication.getPlaylistSongsMap().get(MainApplication.getPlaylists().get(0).getId())));
        assertFalse(MainApplication.getPlaylistSongsMap().containsKey(1));
    }

    @Test
    public void thePlayingSongStaysWhenItsPlaylistGainsOrLosesEarlierSongs() {
        // Road holds Blue River and Morning Light and lists them as Morning Light, Blue River, so
        // tapping row 1 plays Blue River at queue index 1.
        HomeActivity activity = road(0, 1);
        home(activity);
        click(activity, R.id.playlist_linearlayout);
        rows(activity).getChildAt(1).findViewById(R.id.name_linearlayout).performClick();
        idle();
        tap(activity, 1);

        home(activity);
        click(activity, R.id.all_song_linearlayout);
        // Night Drive lands before Blue River in Road's order, yet after the pause button the bar
        // still names Blue River.
        option(activity, 2, R.id.add_to_playlsit_linearlayout);
        choices().getChildAt(1).performClick();
        click(activity, R.id.pause_button);
        assertEquals("Blue River - The Lakes", text(activity, R.id.song_name_textview));

        home(activity);
        click(activity, R.id.playlist_linearlayout);
        rows(activity).getChildAt(1).findViewById(R.id.name_linearlayout).performClick();
        idle();
        // Removing Morning Light, which comes earlier in the queue, must not move playback to
        // another song, so the full player still shows Blue River.
        option(activity, 0, R.id.add_to_playlsit_linearlayout);
        click(activity, R.id.song_imageview);
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Blue River", ((TextView) player.findViewById(R.id.player_song_name_textview)).getText().toString());
    }
}
