/*
 * Drives the backup screen end to end under Robolectric. Each test builds a library of two small
 * song files, opens the backup screen from the home screen's settings, taps backup or restore, and
 * reads the message of the dialog that follows. Backups land in a temporary folder named by the
 * dropbox.root property, and background tasks run inline, so each tap's work is finished before
 * the message is read. The tests cover restoring lists and presets into a deleted database,
 * zipping songs and unpacking them, and two failing restores.
 */
package mp3player.music.audioplayer.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipFile;

import mp3player.music.audioplayer.player.model.EqualizerPreset;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DropboxActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File dropbox;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        dropbox = folder.newFolder("dropbox");
        // The asserts below look for FreeMusicPlayBackup inside this folder, so the property must
        // name it before any backup runs.
        System.setProperty("dropbox.root", dropbox.getPath());
        // AsyncTask work runs on the calling thread, so backup and restore finish inside the tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void backupThenRestoreBringsBackFavouritesPlaylistsAndPresets() {
        ActivityController<DropboxActivity> screen = openBackup(library());
        long first = MainApplication.getAllSongs().get(0).getId();
        long second = MainApplication.getAllSongs().get(1).getId();
        PlayerDatabaseUtils.insertFavoriteSong(first, context);
        int playlist = PlayerDatabaseUtils.insertPlayList("Road", context);
        PlayerDatabaseUtils.insertPlayListSong(second, playlist + "", context);
        PlayerDatabaseUtils.insertEqualizerPreset(new EqualizerPreset(0, (short) 5, "Mine", 1, 2, 3, 4, 5, 6, 7), context);
        MainApplication.refreshPlaylists(context);

        click(screen, R.id.backup_linearlayout);
        assertEquals("Backup uploaded to Dropbox", message());
        assertTrue(new File(dropbox, "FreeMusicPlayBackup/AudioPlayer.Sqlite").isFile());

        // A new install: the local database is gone
        PlayerDatabaseUtils.closeAll();
        // The handles were closed first so the reload that follows opens a new empty database
        // instead of the deleted file, and the empty lists prove nothing survives locally.
        assertTrue(new File(context.getFilesDir(), "AudioPlayer.Sqlite").delete());
        Host.reload();
        assertTrue(MainApplication.getFavoriteSongs().isEmpty());
        assertTrue(MainApplication.getPlaylists().isEmpty());

        click(screen, R.id.restore_linearlayout);
        assertEquals("Backup restored successfully", message());
        assertEquals(first, MainApplication.getFavoriteSongs().get(0).getId());
        assertEquals("Road", MainApplication.getPlaylists().get(0).getName());
        assertEquals(second, MainApplication.getPlaylistSongsMap().get(playlist).get(0).getId());
        // Index 1 because entry 0 of the preset list holds the live equalizer settings; saved
        // presets follow it.
        assertEquals("Mine", MainApplication.getEqualizerPresets().get(1).getPresetName());
    }

    @Test
    public void backupWithSongsZipsThemAndRestoreUnpacksThem() throws Exception {
        ActivityController<DropboxActivity> screen = openBackup(library());
        screen.get().findViewById(R.id.backup_with_song_switch).performClick();
        click(screen, R.id.backup_linearlayout);
        assertEquals("Backup uploaded to Dropbox", message());
        try (ZipFile zip = new ZipFile(new File(dropbox, "FreeMusicPlayBackup/music_player_files.zip"))) {
            // Two entries, one for each song file library() wrote.
            assertEquals(2, Collections.list(zip.entries()).size());
        }
        File songs = new File(Environment.getExternalStorageDirectory(), "FreeMusicPlayerSongs");
        assertFalse(songs.exists());

        // Registers 1000 blocks, all free and available, for external storage before the restore
        // unpacks songs onto it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // A second backup screen, opened from a newly built home screen, does the restore.
        ActivityController<DropboxActivity> later = openBackup(library());
        click(later, R.id.restore_linearlayout);
        assertEquals("Backup restored successfully", message());
        assertArrayEquals("one".getBytes(), Files.readAllBytes(new File(songs, "one.mp3").toPath()));
        // The downloaded zip is removed once unpacked, leaving only the songs in the folder.
        assertFalse(new File(songs, "music_player_files.zip").exists());

        // A later backup with songs takes only its own zip from the folder
        click(later, R.id.backup_linearlayout);
        assertEquals("Backup uploaded to Dropbox", message());
        assertTrue(new File(songs, "one.mp3").exists());
        // The zip built for this backup is not left behind in the songs folder.
        assertFalse(new File(songs, "music_player_files.zip").exists());
    }

    @Test
    public void restoreWithSongsFailsWhenAFileTakesTheSongsFolderName() throws Exception {
        ActivityController<DropboxActivity> screen = openBackup(library());
        screen.get().findViewById(R.id.backup_with_song_switch).performClick();
        click(screen, R.id.backup_linearlayout);
        // A plain file now holds the songs folder's name, so the songs have nowhere to be unpacked
        // and the restore must report failure.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FreeMusicPlayerSongs").createNewFile());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

        click(screen, R.id.restore_linearlayout);
        assertEquals("Restore failed. Please try again.", message());
    }

    @Test
    public void restoreWithNothingBackedUpFailsAndKeepsTheLocalLists() {
        ActivityController<DropboxActivity> screen = openBackup(library());
        long first = MainApplication.getAllSongs().get(0).getId();
        PlayerDatabaseUtils.insertFavoriteSong(first, context);
        int playlist = PlayerDatabaseUtils.insertPlayList("Road", context);
        PlayerDatabaseUtils.insertPlayListSong(first, playlist + "", context);
        click(screen, R.id.restore_linearlayout);
        assertEquals("Restore failed. Please try again.", message());
        assertEquals(View.GONE, screen.get().findViewById(R.id.ad_view).getVisibility());

        // Reopening the database from disk shows that the failed restore left the local favourite
        // and the playlist's song in place.
        PlayerDatabaseUtils.closeAll();
        Host.reload();
        assertEquals(first, MainApplication.getFavoriteSongs().get(0).getId());
        assertEquals(first, MainApplication.getPlaylistSongsMap().get(playlist).get(0).getId());
    }

    private HomeActivity library() {
        // The home screen is built first and the songs are added after, hence the reload at the
        // end.
        HomeActivity home = SettingsTest.home();
        try {
            for (String name : new String[]{"one", "two"}) {
                File song = new File(folder.getRoot(), "Music/" + name + ".mp3");
                song.getParentFile().mkdirs();
                // Each file's bytes are its own name, so a restored file can be checked byte for
                // byte, as one.mp3 is against "one".
                Files.write(song.toPath(), name.getBytes());
                Host.addSong(name, "Anna", "First", "Pop", song.getPath(), 1000);
            }
        } catch (Exception e) {
            // Turns the checked file errors into a test failure so callers need no throws clause.
            throw new AssertionError(e);
        }
        Host.reload();
        return home;
    }

    private static ActivityController<DropboxActivity> openBackup(HomeActivity home) {
        SettingsTest.click(home, R.id.setting_linearlayout);
        SettingsTest.click(home, R.id.backup_linearlayout);
        // The backup row only records a started intent; that intent is replayed into a new
        // DropboxActivity with create, start and resume run.
        return Robolectric.buildActivity(DropboxActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Taps the row; the first time, the Dropbox sign-in runs and the app comes back (pause, resume). */
    private static void click(ActivityController<DropboxActivity> screen, int id) {
        screen.get().findViewById(id).performClick();
        screen.pause().resume();
        // Runs posted main-thread work so the result dialog exists before message() reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // Only the most recent dialog is read, so a test must call this right after the tap whose
        // result it checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.alert_message_textview)).getText().toString();
    }
}
