/*
 * Checks PlayerDatabaseUtils against both the database and MainApplication's in-memory lists.
 * Inserts and renames return 0 for a duplicate or missing row, each list keeps a fixed order, and
 * a restart refills the same list objects from storage. restart() builds a fresh process with
 * songs A, B and C, so each reload shows what the database kept. The equalizer tests rely on a
 * working first row that exists before any insert: inserted presets take later ids, updates go to
 * the first row, and copyFirstPresetTo copies that row into a preset.
 */
package mp3player.music.audioplayer.player.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mp3player.music.audioplayer.player.Host;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.model.EqualizerPreset;
import mp3player.music.audioplayer.player.model.Song;

import static mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerDatabaseUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process with songs A, B and C (ids 1 to 3) in the media library. */
    private static void restart() {
        Host.start();
        for (String title : new String[]{"A", "B", "C"}) {
            Host.addSong(title, "Artist", "Album", "Pop", "/sdcard/Music/" + title + ".mp3", 1000);
        }
        Host.reload();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void duplicatesAndTakenNamesAreRefused() {
        restart();
        // An insert returns a positive id; inserting the same song again returns 0 and adds
        // nothing.
        assertTrue(insertFavoriteSong(1, context) > 0);
        assertEquals(0, insertFavoriteSong(1, context));
        assertEquals(1, MainApplication.getFavoriteSongs().size());

        int road = insertPlayList("Road", context);
        int calm = insertPlayList("Calm", context);
        // Playlist ids rise in insert order, so Calm comes after Road.
        assertTrue(road > 0 && calm > road);
        assertEquals(0, insertPlayList("Road", context));
        // A song may be in two playlists but only once in each, and each playlist's songs are
        // mapped under its id.
        assertTrue(insertPlayListSong(2, "" + road, context) > 0);
        assertEquals(0, insertPlayListSong(2, "" + road, context));
        assertTrue(insertPlayListSong(2, "" + calm, context) > 0);
        assertEquals(1, MainApplication.getPlaylistSongsMap().get(road).size());

        restart();
        // ROAD is refused even though it differs from Road in case, so taken names match without
        // regard to case; the unknown id 99 also gives 0.
        assertEquals(0, renamePlayList("" + calm, context, "ROAD"));
        assertEquals(0, renamePlayList("99", context, "Other"));
        assertEquals(1, renamePlayList("" + calm, context, "Night"));
        // The in-memory list is renamed at once, and the restart below shows the new name was
        // stored.
        assertEquals("Night", MainApplication.getPlaylists().get(1).getName());
        restart();
        assertEquals("Road", MainApplication.getPlaylists().get(0).getName());
        assertEquals("Night", MainApplication.getPlaylists().get(1).getName());

        // Deleting the playlist and deleting its song rows are separate calls, and each removes
        // one row here.
        assertEquals(1, deletePlayList("" + road, context));
        assertEquals(1, deletePlayListSongs("" + road, context));
        restart();
        assertEquals(1, MainApplication.getPlaylists().size());
        assertFalse(MainApplication.getPlaylistSongsMap().containsKey(road));
    }

    @Test
    public void newestComeFirstAndTheSameListsAreFilledAgainAfterARestart() {
        restart();
        List<Song> favorites = MainApplication.getFavoriteSongs();
        List<Song> recent = MainApplication.getRecentPlaySongList();
        int road = insertPlayList("Road", context);
        // Songs go in as 1, 3, 2, and then song 3 is played again.
        for (long id : new long[]{1, 3, 2}) {
            insertFavoriteSong(id, context);
            insertPlayListSong(id, "" + road, context);
            insertRecentPlaySong(MainApplication.getSongById(id), context);
        }
        insertRecentPlaySong(MainApplication.getSongById(3), context);
        List<Song> songs = MainApplication.getPlaylistSongsMap().get(road);
        // Favorites keep the order they were added (A C B); playlist songs put the newest first (B
        // C A); recent plays put the newest first and move a replayed song to the front without a
        // second entry (C B A).
        assertEquals(Arrays.asList("A", "C", "B"), titles(favorites));
        assertEquals(Arrays.asList("B", "C", "A"), titles(songs));
        assertEquals(Arrays.asList("C", "B", "A"), titles(recent));

        restart();
        // The restart refills the very list objects fetched before, so references held elsewhere
        // stay current.
        assertSame(favorites, MainApplication.getFavoriteSongs());
        assertSame(recent, MainApplication.getRecentPlaySongList());
        songs = MainApplication.getPlaylistSongsMap().get(road);
        assertEquals(Arrays.asList("A", "C", "B"), titles(favorites));
        assertEquals(Arrays.asList("B", "C", "A"), titles(songs));
        assertEquals(Arrays.asList("C", "B", "A"), titles(recent));
        // The entries are the same Song objects that getSongById returns.
        assertSame(MainApplication.getSongById(2), favorites.get(2));
    }

    @Test
    public void aPresetNameIsTakenOnceAndNamesTheWorkingRow() {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();

        EqualizerPreset jazz = new EqualizerPreset(-1, (short) 1, "Jazz", 20, 18, 15, 15, 12, 10, 8);
        // The first inserted preset gets id 2, written back into the object, because a working row
        // is already there; a second preset named Jazz returns 0.
        assertEquals(2, PlayerDatabaseUtils.insertEqualizerPreset(jazz, app));
        assertEquals(2, jazz.getId());
        assertEquals(0, PlayerDatabaseUtils.insertEqualizerPreset(new EqualizerPreset(-1, (short) 1, "Jazz", 0, 0, 0, 0, 0, 0, 0), app));
        assertEquals(2, MainApplication.getEqualizerPresets().size());

        List<EqualizerPreset> saved = saved(app);
        assertEquals(2, saved.size());
        // Inserting also gives the first, working row the name Jazz, while the new row at index 1
        // holds the inserted levels, 20 at 50 Hz.
        assertEquals("Jazz", saved.get(0).getPresetName());
        assertEquals(20, saved.get(1).getEffect50Hz());
    }

    @Test
    public void updatesGoToRowOneAndCopiesFromIt() {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        EqualizerPreset pop = new EqualizerPreset(-1, (short) 1, "Pop", 15, 15, 15, 15, 15, 15, 15);
        PlayerDatabaseUtils.insertEqualizerPreset(pop, app);

        EqualizerPreset chosen = new EqualizerPreset(pop.getId(), (short) 2, "Pop", 25, 24, 23, 22, 21, 20, 19);
        // Updating with the preset's id writes the chosen preset number and levels into the first
        // row, and Pop's own row keeps 15.
        assertEquals(1, PlayerDatabaseUtils.updateEqualizerPreset(chosen, app));
        List<EqualizerPreset> saved = saved(app);
        assertEquals(2, saved.get(0).getPreset());
        assertEquals(25, saved.get(0).getEffect50Hz());
        assertEquals(15, saved.get(1).getEffect50Hz());

        // Copies the first row's levels into pop and into its stored row, so the 19 lands in both.
        assertEquals(1, PlayerDatabaseUtils.copyFirstPresetTo(pop, app));
        assertEquals(19, pop.getEffect125K());
        assertEquals(19, saved(app).get(1).getEffect125K());
        EqualizerPreset gone = new EqualizerPreset(9, (short) 1, "Gone", 1, 1, 1, 1, 1, 1, 1);
        // An id with no row returns 0 and leaves the object's levels unchanged.
        assertEquals(0, PlayerDatabaseUtils.copyFirstPresetTo(gone, app));
        assertEquals(1, gone.getEffect50Hz());
    }

    private static List<EqualizerPreset> saved(Context app) {
        // Reloads from the database first, so the list shows what was stored and not only what was
        // changed in memory.
        MainApplication.loadEqualizerPresets(app);
        return MainApplication.getEqualizerPresets();
    }
}
