/*
 * Walks the home screen's library views over three seeded songs: the All Songs list, the album,
 * artist and genre grids, the folder list, each group's song list, and the options dialogs of
 * songs and groups. Helpers build row views through the adapter, tap or click them, drain the main
 * looper, and read back the latest dialog, alert or toast. The tests check playback queues and the
 * current index, favourites and playlists, and ringtone flags in the media store. Above all they
 * check deletion: which lists, maps and counts lose a song, when playback stops or moves on, and
 * what is kept when a file cannot be deleted.
 */
package mp3player.music.audioplayer.player.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.Host;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The home activity of the current test. open replaces it, so loops that call open start each
     * pass on a new one.
     */
    private HomeActivity activity;

    /** Three songs over two albums, artists, genres and folders; sorted by title: Blue, Morning, Night. */
    private void open() {
        activity = start();
    }

    static HomeActivity start() {
        // Makes AsyncTask background work run at once on the thread that executes it; the idle
        // after each click then drains whatever that work posts back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Screen.start();
    }

    static void idle() {
        // Runs every task queued on the paused main looper; each helper that clicks calls this so
        // the UI is settled before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String title() {
        return text(activity.findViewById(R.id.title_textview));
    }

    private AdapterView<?> list(int id) {
        return (AdapterView<?>) activity.findViewById(id);
    }

    static View row(AdapterView<?> list, int position) {
        // Asks the adapter for a new row with no view to recycle. The row is not attached to the
        // list, but it carries the same bound text and click listeners.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private void tap(AdapterView<?> list, int position) {
        // Passes the built row as the clicked view, so item listeners that read it get a real row;
        // the item id passed is 0.
        list.performItemClick(row(list, position), position, 0);
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a view of the latest dialog. */
    static void choose(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    static String alert() {
        // Message of the latest dialog; group actions and confirmations report through these
        // alerts rather than through toasts.
        return text(dialog().findViewById(R.id.alert_message_textview));
    }

    /** In the add-to-playlist dialog: creates a playlist by name (row 0) or picks row n. */
    static void playlist(String newName, int row) {
        // Row 0 of the dialog's list holds the name field and a create icon; later rows are
        // existing playlists, so row 1 is the one playlist these tests create.
        LinearLayout rows = (LinearLayout) dialog().findViewById(R.id.add_playlist_linearlayout);
        // A non-null name is typed into row 0 and created, and the row argument is then ignored.
        if (newName != null) {
            ((EditText) rows.getChildAt(0).findViewById(R.id.folder_name_edittext)).setText(newName);
            rows.getChildAt(0).findViewById(R.id.icon_imageview).performClick();
        } else {
            rows.getChildAt(row).performClick();
        }
        idle();
    }

    @Test
    public void allSongsListsEverySongAndPlaysTheTappedOne() {
        open();
        click(R.id.all_song_linearlayout);

        // The title counts all three songs.
        assertEquals("All Songs (3)", title());
        AdapterView<?> songs = list(R.id.song_listview);
        assertEquals(3, songs.getAdapter().getCount());
        // In title order Blue River, by The Lakes, comes first.
        assertEquals("Blue River", text(row(songs, 0), R.id.song_title_textview));
        assertEquals("The Lakes", text(row(songs, 0), R.id.song_artist_textview));

        tap(songs, 1);
        // Tapping row 1 plays Morning Light; the all-songs list itself becomes the queue, with
        // index 1.
        assertSame(MainApplication.getAllSongs(), MainApplication.songList);
        assertEquals(1, MainApplication.currentSongIndex);
        assertTrue(MusicService.getMediaPlayer().isPlaying());
        assertEquals("Morning Light - Anna Berg", text(activity.findViewById(R.id.song_name_textview)));
    }

    @Test
    public void eachGroupGridOpensItsSongsPlaysThemAndBackReturnsHome() {
        open();
        int[] homeRows = {R.id.album_linearlayout, R.id.artist_linearlayout, R.id.genres_linearlayout, R.id.folder_linearlayout};
        String[] titles = {"Albums (2)", "Artists (2)", "Genres (2)", "Folders (2)"};
        // Titles each group's song list must show once it opens.
        String[] groups = {"First Steps", "Anna Berg", "Pop", "Music"};
        for (int i = 0; i < 4; i++) {
            click(homeRows[i]);
            assertEquals(titles[i], title());
            // Albums, artists and genres are grids with a separate count label; folders are a list
            // whose row joins the name and the count, as in "Music - 2 music".
            boolean grid = i < 3;
            AdapterView<?> groupList = list(grid ? R.id.grid : R.id.song_listview);
            assertEquals(2, groupList.getAdapter().getCount());
            // Position 0 is First Steps and Anna Berg; position 1 is Pop and Music, with the Jazz
            // entries in the other place. Each chosen group holds the two Anna Berg songs.
            int position = i == 0 || i == 1 ? 0 : 1;
            View group = row(groupList, position);
            assertEquals(grid ? "2 music" : "Music - 2 music",
                    text(group, grid ? R.id.count_textview : R.id.song_title_textview));
            if (grid) {
                // A grid cell opens on a click of the cell view itself, while the folder list
                // opens through an item click.
                group.performClick();
                idle();
            } else {
                tap(groupList, position);
            }

            assertEquals(groups[i], title());
            AdapterView<?> songs = list(R.id.song_listview);
            assertEquals(2, songs.getAdapter().getCount());
            tap(songs, 1);
            // The queue becomes the group's two songs, and its current entry is the same object
            // the list shows at row 1.
            assertSame(songs.getAdapter().getItem(1), MainApplication.songList.get(MainApplication.currentSongIndex));
            assertEquals(2, MainApplication.songList.size());
            assertTrue(MusicService.getMediaPlayer().isPlaying());

            // The first back returns to the group view, and the second to the home menu.
            activity.onBackPressed();
            idle();
            assertEquals(titles[i], title());
            activity.onBackPressed();
            idle();
            assertEquals("Home", title());
        }
        // Back on the home menu shows the exit dialog instead of finishing; the activity finishes
        // only after the exit row is clicked.
        activity.onBackPressed();
        idle();
        assertTrue(dialog().isShowing());
        assertFalse(activity.isFinishing());
        choose(R.id.exit_textview);
        assertTrue(activity.isFinishing());
    }

    /** Opens the options dialog of a song or group row. */
    static void options(AdapterView<?> list, int position, int detailId) {
        // Clicks the row's detail view, which opens the options dialog, rather than the row
        // itself.
        row(list, position).findViewById(detailId).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void songOptionsAddToFavouritesAndPlaylistsShowDetailsAndSetRingtone() {
        open();
        click(R.id.all_song_linearlayout);
        AdapterView<?> songs = list(R.id.song_listview);
        int more = R.id.song_detail_relativelayout;

        // Row 0 is Blue River; a second add is refused, and the favourites stay at one.
        options(songs, 0, more);
        choose(R.id.add_to_favorite_linearlayout);
        assertEquals("Song added to favorites", toast());
        options(songs, 0, more);
        choose(R.id.add_to_favorite_linearlayout);
        assertEquals("Song is already in favorites", toast());
        assertEquals(1, MainApplication.getFavoriteSongs().size());

        options(songs, 0, more);
        choose(R.id.add_to_playlsit_linearlayout);
        // Creates Road with Blue River in it.
        playlist("Road", 0);
        assertEquals("Song added to playlist", toast());
        assertEquals("Road", MainApplication.getPlaylists().get(0).getName());
        options(songs, 1, more);
        choose(R.id.add_to_playlsit_linearlayout);
        // Reusing the name for row 1, Morning Light, is refused, but the dialog stays up, so
        // picking row 1 then adds the song to Road.
        playlist("Road", 0);
        assertEquals("A playlist with this name already exists", toast());
        playlist(null, 1);
        assertEquals("Song added to playlist", toast());
        options(songs, 1, more);
        choose(R.id.add_to_playlsit_linearlayout);
        playlist(null, 1);
        assertEquals("Song is already in this playlist", toast());
        // Road holds Blue River and Morning Light; the map is looked up by the playlist's id.
        assertEquals(2, MainApplication.getPlaylistSongsMap().get(MainApplication.getPlaylists().get(0).getId()).size());

        options(songs, 0, more);
        choose(R.id.details_linearlayout);
        // Blue River lasts 301000 ms, which is 301 s, shown as 05:01.
        assertEquals("05:01", text(dialog().findViewById(R.id.song_duration_textview)));
        assertEquals("Open Water", text(dialog().findViewById(R.id.song_album_textview)));

        // The permission is granted so the ringtone option goes straight to the confirmation alert
        // this test expects.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        options(songs, 0, more);
        choose(R.id.ringtone_linearlayout);
        assertEquals("Set Blue River as your ringtone?", alert());
        choose(R.id.yes_button);
        assertEquals(activity.getString(R.string.set_ringtone_sucess), toast());
        // The song's own row carries the flags: a delete and insert would have deleted its file
        assertTrue(isRingtone(activity, MainApplication.getAllSongs().get(0).getId()));
    }

    static boolean isRingtone(Context context, long songId) {
        // Reads IS_RINGTONE from the song's own row in the external audio table, and returns false
        // when no row matches the id; try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId),
                new String[]{MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    /** Another app moved Night Drive's file: its row has a new path, so a delete by the old path removes nothing. */
    static void moveNightDrive(Context context) {
        ContentValues moved = new ContentValues();
        moved.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/Moved/night_drive.mp3");
        // Matches by the old path in the DATA column, so only Night Drive's row is changed.
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, moved,
                MediaStore.Audio.Media.DATA + "=?", new String[]{"/sdcard/Music/night_drive.mp3"});
    }

    @Test
    public void aGroupDeleteThatMissesASongKeepsItAndTheGroup() {
        int[] homeRows = {R.id.album_linearlayout, R.id.artist_linearlayout, R.id.genres_linearlayout, R.id.folder_linearlayout};
        String[] messages = {"Album", "Artist", "Genre", "Folder"};
        // Each pass opens a new screen and deletes the group that holds Morning Light and Night
        // Drive.
        for (int i = 0; i < 4; i++) {
            open();
            moveNightDrive(activity);
            click(homeRows[i]);
            AdapterView<?> groups = list(i == 3 ? R.id.song_listview : R.id.grid);
            // Album and artist groups sit at position 0, genre and folder at 1; folders are a
            // list, so their options hang on the song detail view.
            options(groups, i < 2 ? 0 : 1, i == 3 ? R.id.song_detail_relativelayout : R.id.detail_relativelayout);
            choose(R.id.delete_linearlayout);
            choose(R.id.yes_button);
            // Morning Light is deleted, but Night Drive's row no longer matches its old path, so
            // the delete misses it and the alert names the group type.
            assertEquals(messages[i] + " could not be deleted", alert());
            // The group stays because Night Drive is still in it, and All Songs keeps Blue River
            // and Night Drive.
            assertEquals(2, groups.getAdapter().getCount());
            assertEquals("[Blue River, Night Drive]", Screen.titles(MainApplication.getAllSongs()).toString());
        }
    }

    @Test
    public void deletingTheOnlySongOfThePlayingQueueStopsPlayback() {
        open();
        click(R.id.genres_linearlayout);
        // Genre row 0 is Jazz, whose only song is Blue River, so playing it makes a one-song
        // queue.
        row(list(R.id.grid), 0).performClick();
        idle();
        tap(list(R.id.song_listview), 0);
        Screen.home(activity);
        click(R.id.all_song_linearlayout);
        options(list(R.id.song_listview), 0, R.id.song_detail_relativelayout);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        assertEquals("Song deleted", toast());
        // With nothing left to play, the music service is gone and the app is marked paused.
        assertNull(Host.service(MusicService.class));
        assertTrue(MainApplication.isPaused);
    }

    @Test
    public void deletingASongPrunesEveryListAndPlaysOn() {
        open();
        click(R.id.all_song_linearlayout);
        AdapterView<?> songs = list(R.id.song_listview);
        // Blue River plays at index 0; the next steps also make it a favourite and the only song
        // in Road.
        tap(songs, 0);
        Song blue = MainApplication.getAllSongs().get(0);
        int more = R.id.song_detail_relativelayout;
        options(songs, 0, more);
        choose(R.id.add_to_favorite_linearlayout);
        options(songs, 0, more);
        choose(R.id.add_to_playlsit_linearlayout);
        playlist("Road", 0);

        options(songs, 0, more);
        choose(R.id.delete_linearlayout);
        // The delete is confirmed through an alert that names the song.
        assertEquals("Do you want to delete Blue River?", alert());
        choose(R.id.yes_button);

        assertEquals("Song deleted", toast());
        assertEquals(2, songs.getAdapter().getCount());
        assertFalse(MainApplication.getAllSongs().contains(blue));
        assertTrue(MainApplication.getFavoriteSongs().isEmpty());
        // Road held only Blue River, so its map entry is removed instead of being left empty.
        assertTrue(MainApplication.getPlaylistSongsMap().isEmpty());
        assertFalse(MainApplication.getRecentPlaySongList().contains(blue));
        // Blue River was the only song of Open Water, The Lakes, the Jazz folder and the Jazz
        // genre, so each of those keys is removed.
        assertFalse(MainApplication.getAlbumMap().containsKey("Open Water"));
        assertFalse(MainApplication.getArtistMap().containsKey("The Lakes"));
        assertFalse(MainApplication.getFolderMap().containsKey("Jazz"));
        assertFalse(MainApplication.getGenreMap().containsKey("Jazz"));
        // The queue drops the playing song, and the next one, Morning Light, takes index 0 and
        // keeps playing.
        assertEquals("Morning Light", MainApplication.songList.get(MainApplication.currentSongIndex).getTitle());
        assertTrue(MusicService.getMediaPlayer().isPlaying());
        // After Host.reload the count is still 2, so the song is gone from the store as well as
        // from memory.
        Host.reload();
        assertEquals(2, MainApplication.getAllSongs().size());

        activity.onBackPressed();
        idle();
        assertEquals("All Songs (2)", text(activity.findViewById(R.id.all_song_textview)));
        assertEquals("Albums (1)", text(activity.findViewById(R.id.album_song_textview)));
    }

    @Test
    public void groupOptionsAddTheGroupAndDeleteIt() {
        open();
        click(R.id.album_linearlayout);
        AdapterView<?> albums = list(R.id.grid);
        int more = R.id.detail_relativelayout;

        // Album 1 is Open Water, with Blue River only; album 0 is First Steps, with the two Anna
        // Berg songs.
        options(albums, 1, more);
        choose(R.id.add_to_favorite_linearlayout);
        assertEquals("Album songs added to favorites", toast());
        assertEquals(1, MainApplication.getFavoriteSongs().size());
        options(albums, 0, more);
        choose(R.id.add_to_playlsit_linearlayout);
        playlist("Trip", 0);
        // Results for a group come back as alerts, not toasts.
        assertEquals("Album songs added to playlist", alert());
        options(albums, 0, more);
        choose(R.id.add_to_playlsit_linearlayout);
        playlist("Trip", 0);
        assertEquals("A playlist with this name already exists", alert());
        options(albums, 0, more);
        choose(R.id.add_to_playlsit_linearlayout);
        // Row 1 is Trip, which already holds both songs.
        playlist(null, 1);
        assertEquals("Song is already in this playlist", alert());

        options(albums, 0, more);
        choose(R.id.delete_linearlayout);
        assertEquals("Do you want to delete First Steps?", alert());
        choose(R.id.yes_button);
        // Deleting First Steps leaves one album and one song, and Trip, which held only those
        // songs, leaves the playlist map.
        assertEquals("Album deleted", alert());
        assertEquals("Albums (1)", title());
        assertEquals(1, albums.getAdapter().getCount());
        assertEquals(1, MainApplication.getAllSongs().size());
        assertTrue(MainApplication.getPlaylistSongsMap().isEmpty());

        activity.onBackPressed();
        idle();
        assertEquals("All Songs (1)", text(activity.findViewById(R.id.all_song_textview)));
        // The remaining song, Blue River, gives one artist, one folder and one genre.
        assertEquals("Artists (1)", text(activity.findViewById(R.id.artist_song_textview)));
        assertEquals("Folders (1)", text(activity.findViewById(R.id.folder_textview)));
        assertEquals("Genres (1)", text(activity.findViewById(R.id.genres_textview)));
    }

    @Test
    public void deletingAGenreArtistOrFolderCountsWhatIsLeft() {
        int[] homeRows = {R.id.genres_linearlayout, R.id.artist_linearlayout, R.id.folder_linearlayout};
        String[] titles = {"Genres (1)", "Artists (1)", "Folders (1)"};
        for (int i = 0; i < 3; i++) {
            open();
            click(homeRows[i]);
            AdapterView<?> groups = list(i == 2 ? R.id.song_listview : R.id.grid);
            // Genre 0 is Jazz, artist 1 is The Lakes and folder 0 is the Jazz folder. Each holds
            // only Blue River, so the two First Steps songs remain.
            options(groups, i == 1 ? 1 : 0, i == 2 ? R.id.song_detail_relativelayout : R.id.detail_relativelayout);
            choose(R.id.delete_linearlayout);
            choose(R.id.yes_button);
            assertEquals(titles[i], title());
            assertEquals(1, groups.getAdapter().getCount());
            activity.onBackPressed();
            idle();
            assertEquals("All Songs (2)", text(activity.findViewById(R.id.all_song_textview)));
            assertEquals("Albums (1)", text(activity.findViewById(R.id.album_song_textview)));
        }
    }

    private static String playing() {
        // Title of the queue entry at the current index.
        return MainApplication.songList.get(MainApplication.currentSongIndex).getTitle();
    }

    @Test
    public void deletesFromOtherListsKeepTheQueueOnThePlayingSong() {
        open();
        // Zero Hour joins The Lakes and Open Water; in title order it becomes row 3, after Night
        // Drive.
        Host.addSong("Zero Hour", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/Jazz/zero_hour.mp3", 200000);
        Host.reload();
        click(R.id.all_song_linearlayout);
        // Row 2 is Night Drive; the queue is the four-song list, with index 2.
        tap(list(R.id.song_listview), 2);
        Screen.home(activity);
        click(R.id.artist_linearlayout);
        row(list(R.id.grid), 1).performClick();
        idle();
        // Row 1 of The Lakes is Zero Hour, which comes after the playing song, so the index stays
        // at 2.
        options(list(R.id.song_listview), 1, R.id.song_detail_relativelayout);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        assertEquals("Night Drive", playing());

        Screen.home(activity);
        click(R.id.album_linearlayout);
        // Album row 1, Open Water, now holds only Blue River, at queue index 0. Deleting it shifts
        // Night Drive from index 2 to 1, and playing must still read Night Drive.
        options(list(R.id.grid), 1, R.id.detail_relativelayout);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        assertEquals("Album deleted", alert());
        assertEquals("Night Drive", playing());
    }

    @Test
    public void deletingTheSongPlayedBeforeCloseLeavesPlayToTheNext() throws Exception {
        open();
        click(R.id.all_song_linearlayout);
        AdapterView<?> songs = list(R.id.song_listview);
        // Plays Morning Light, at index 1.
        tap(songs, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the pending intent of the fourth action on the first posted notification; idling
        // lets it be handled before the delete.
        shadowOf(manager).getAllNotifications().get(0).actions[3].actionIntent.send();
        idle();
        options(songs, 1, R.id.song_detail_relativelayout);
        // Deletes Morning Light, the song that was playing.
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        assertEquals("Song deleted", toast());
        // Play now starts Night Drive, the song that followed Morning Light, and it plays.
        click(R.id.play_button);
        assertEquals("Night Drive", playing());
        assertTrue(MusicService.getMediaPlayer().isPlaying());
    }

    @Test
    public void deletingASongOfAGenreListDropsItsRow() {
        open();
        click(R.id.genres_linearlayout);
        // Genre row 1 is Pop, which lists Morning Light and Night Drive.
        row(list(R.id.grid), 1).performClick();
        idle();
        AdapterView<?> songs = list(R.id.song_listview);
        options(songs, 0, R.id.song_detail_relativelayout);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        // Row 0, Morning Light, is dropped from this list, which leaves Night Drive alone.
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Night Drive", text(row(songs, 0), R.id.song_title_textview));
    }
}
