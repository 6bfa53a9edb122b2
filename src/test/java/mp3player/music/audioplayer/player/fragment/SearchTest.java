/*
 * Exercises the search screen over the library that LibraryTest.start() seeds. Typing a query
 * fills one list with Album, Artist and Song sections. Rows open an album or artist view, play a
 * song on its own, or offer the same options as the song lists. shown forces a layout so the list
 * creates its rows, then flattens each row's texts into one pipe-separated string for comparison.
 * Row positions used by click and options count the section headers too.
 */
package mp3player.music.audioplayer.player.fragment;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.service.MusicService;

import static mp3player.music.audioplayer.player.fragment.LibraryTest.alert;
import static mp3player.music.audioplayer.player.fragment.LibraryTest.choose;
import static mp3player.music.audioplayer.player.fragment.LibraryTest.idle;
import static mp3player.music.audioplayer.player.fragment.LibraryTest.playlist;
import static mp3player.music.audioplayer.player.fragment.LibraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Rows for the query er at positions 0 to 5 are: Album header, album row, Artist header,
     * artist row, Song header and the Blue River row; the tests click these positions.
     */
    private static final String ER = "Album|Open Water The Lakes 1 song|Artist|Anna Berg 2 songs|Song|Blue River Open Water";

    private HomeActivity activity;

    private void open() {
        activity = LibraryTest.start();
        activity.findViewById(R.id.search_icon_linearlayout).performClick();
        idle();
    }

    private ViewGroup list() {
        return (ViewGroup) activity.findViewById(R.id.song_listview);
    }

    /** Types the query and returns the rows the list lays out, each row's texts joined. */
    private String search(String query) {
        ((EditText) activity.findViewById(R.id.search_edittext)).setText(query);
        idle();
        return shown();
    }

    private String shown() {
        ViewGroup list = list();
        // Without a layout pass the ListView has no child views, so a tall exact size lays out
        // every row these queries produce and lets getChildAt reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(i == 0 ? "" : "|").append(texts(list.getChildAt(i)).trim());
        }
        return rows.toString();
    }

    private static String texts(View view) {
        // Depth-first, each TextView adds a space and its text and each group adds its children's
        // texts, so a row reads like Open Water The Lakes 1 song once trimmed.
        String texts = view instanceof TextView ? " " + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private void click(int row, int id) {
        list().getChildAt(row).findViewById(id).performClick();
        idle();
    }

    /** SearchAdapter gives a row's options view the row's position as its id. */
    private void options(int row) {
        click(row, row);
    }

    private String title() {
        return text(activity.findViewById(R.id.title_textview));
    }

    @Test
    public void searchListsMatchesOpensGroupsPlaysSongsAndKeepsTheQuery() {
        open();
        assertEquals("Search", title());
        assertEquals(ER, search("er"));

        click(1, R.id.album_relativelayout);
        assertEquals("Open Water", title());
        // Going back restores the search screen with its query and the same rows.
        activity.onBackPressed();
        idle();
        assertEquals("er", text(activity.findViewById(R.id.search_edittext)));
        assertEquals(ER, shown());

        click(3, R.id.artist_relativelayout);
        assertEquals("Anna Berg", title());
        assertEquals(2, ((AdapterView<?>) activity.findViewById(R.id.song_listview)).getAdapter().getCount());
        activity.onBackPressed();
        idle();
        assertEquals(ER, shown());

        // Tapping a song row queues only that song, so songList has one entry.
        click(5, R.id.song_details_linearlayout);
        assertEquals(1, MainApplication.songList.size());
        assertEquals("Blue River", MainApplication.songList.get(MainApplication.currentSongIndex).getTitle());
        assertTrue(MusicService.getMediaPlayer().isPlaying());
    }

    @Test
    public void matchingIgnoresCaseTakesTheTextLiterallyAndRedrawsEachType() {
        open();
        // ER and iN match like er and in; iN hits only Morning among all titles, albums and
        // artists.
        assertEquals(ER, search("ER"));
        assertEquals("Song|Morning Light First Steps", search("iN"));
        assertEquals("Album|First Steps Anna Berg 2 songs|Open Water The Lakes 1 song|Artist|Anna Berg 2 songs"
                + "|The Lakes 1 song|Song|Blue River Open Water|Night Drive First Steps", search("e"));
        // A dot matches nothing, so the query is taken literally; empty results show no headers,
        // and the final er brings every section back.
        assertEquals("", search("."));
        assertEquals("", search("zzz"));
        assertEquals(ER, search("er"));
    }

    @Test
    public void rowOptionsWorkAsInTheSongLists() {
        open();
        search("er");
        // Row 5 is Blue River, and row 3 is the artist with two songs, whose favorites add brings
        // the total to three.
        options(5);
        choose(R.id.add_to_favorite_linearlayout);
        assertEquals("Song added to favorites", ShadowToast.getTextOfLatestToast());
        options(5);
        choose(R.id.add_to_favorite_linearlayout);
        assertEquals("Song is already in favorites", ShadowToast.getTextOfLatestToast());
        options(3);
        choose(R.id.add_to_favorite_linearlayout);
        assertEquals("Artist songs added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(3, MainApplication.getFavoriteSongs().size());

        options(5);
        choose(R.id.add_to_playlsit_linearlayout);
        playlist("Road", 0);
        assertEquals("Song added to playlist", alert());
        // The ringtone entry runs after the settings permission is granted, and the check looks up
        // the first song of getAllSongs.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        options(5);
        choose(R.id.ringtone_linearlayout);
        choose(R.id.yes_button);
        assertTrue(LibraryTest.isRingtone(activity, MainApplication.getAllSongs().get(0).getId()));
        options(5);
        choose(R.id.details_linearlayout);
        // Durations read as mm:ss, so 301 seconds shows as 05:01.
        assertEquals("05:01", text(LibraryTest.dialog().findViewById(R.id.song_duration_textview)));

        options(5);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        assertEquals("Song deleted", alert());
        assertEquals(2, MainApplication.getAllSongs().size());
        // The album and artist rows stay unchanged, and the Song header remains with no rows under
        // it.
        assertEquals("Album|Open Water The Lakes 1 song|Artist|Anna Berg 2 songs|Song", shown());
    }

    @Test
    public void aDeletedSongLeavesTheQueueOfALaterTap() {
        open();
        search("e");
        // With e the rows are Album, First Steps, Open Water, Artist, two artist rows, Song, Blue
        // River and Night Drive, so row 7 is Blue River.
        options(7);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        // Laying out again moves Night Drive to row 7, and tapping it queues only Night Drive.
        shown();
        click(7, R.id.song_details_linearlayout);
        assertEquals(1, MainApplication.songList.size());
        assertEquals("Night Drive", MainApplication.songList.get(MainApplication.currentSongIndex).getTitle());
    }

    @Test
    public void aDeletedArtistTakesItsSongRowsAndEmptiedAlbums() {
        open();
        search("e");
        // Row 4 is the artist with two songs; deleting it drops that artist row and its song rows,
        // while First Steps is still listed until the home count shows one album.
        options(4);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        assertEquals("Artist deleted", alert());
        assertEquals("Album|First Steps Anna Berg 2 songs|Open Water The Lakes 1 song|Artist|The Lakes 1 song"
                + "|Song|Blue River Open Water", shown());
        Screen.home(activity);
        assertEquals("Albums (1)", text(activity.findViewById(R.id.album_song_textview)));
    }

    @Test
    public void anArtistDeleteThatMissesASongKeepsItAndTheArtist() {
        open();
        // After LibraryTest.moveNightDrive, the artist delete reports failure and removes Morning
        // Light, while Night Drive stays.
        LibraryTest.moveNightDrive(activity);
        search("e");
        options(4);
        choose(R.id.delete_linearlayout);
        choose(R.id.yes_button);
        assertEquals("Artist could not be deleted", alert());
        assertEquals("[Blue River, Night Drive]", Screen.titles(MainApplication.getAllSongs()).toString());
    }
}
