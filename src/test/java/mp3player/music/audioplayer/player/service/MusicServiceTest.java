/*
 * Drives the music player end to end under Robolectric. Each test builds a fresh process with
 * three songs of known lengths and opens HomeActivity. It then presses views or sends
 * media-button, headset, audio-focus or notification events, and runs the main looper so the
 * service and receivers act on them. Results are read from MusicService's static media player,
 * pause reason and equalizer, from MainApplication's static fields, and from the text and
 * visibility of views. Every helper that triggers work ends by idling the main looper, because the
 * checks that follow depend on the work posted there.
 */
package mp3player.music.audioplayer.player.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import mp3player.music.audioplayer.player.AudioPlayerActivity;
import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.Host;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Ordered as home adds them, so one index names the same song in PATHS, in the song list and
     * in MainApplication.currentSongIndex.
     */
    private static final String[] PATHS = {"/sdcard/Music/alpha.mp3", "/sdcard/Music/bravo.mp3", "/sdcard/Music/charlie.mp3"};

    /** A new process with three songs and HomeActivity opened. */
    private static HomeActivity home() {
        Host.start();
        // The lengths are in milliseconds and drive the shown durations: 185000 ms is 3 min 5 s,
        // shown as 03:05.
        Host.addSong("Alpha", "Anna Berg", "First", "Pop", PATHS[0], 185000);
        Host.addSong("Bravo", "Anna Berg", "First", "Pop", PATHS[1], 242000);
        Host.addSong("Charlie", "The Lakes", "Open", "Jazz", PATHS[2], 301000);
        Host.reload();
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs what those steps posted to the main looper.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock, so time-based
        // work such as song completion or timers waits for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tapSong(HomeActivity activity, int position) {
        // Opens the all-songs view first, since the song list is reached from there.
        click(activity, R.id.all_song_linearlayout);
        ListView list = activity.findViewById(R.id.song_listview);
        // Builds the row view for the position and clicks it, passing the position as both
        // position and row id to the list's click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void mediaButton(Context context, int keyCode) {
        // A key-down media-button broadcast limited to the app's own package, as a headset or
        // media key sends.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idle();
    }

    private static void seek(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // Calls the bar's listener as a finished drag would, so the app sees the new progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asserts the service plays PATHS[index]. */
    private static void assertPlaying(int index) {
        assertEquals(index, MainApplication.currentSongIndex);
        // DataSource.toDataSource builds the same key the shadow records for a path, so this
        // checks which file the player was given.
        assertEquals(DataSource.toDataSource(PATHS[index]), shadowOf(MusicService.getMediaPlayer()).getDataSource());
        assertTrue(MusicService.getMediaPlayer().isPlaying());
        assertFalse(MainApplication.isPaused);
    }

    @Test
    public void playButtonPlaysTheShownSong() {
        HomeActivity activity = home();

        click(activity, R.id.play_button);

        assertPlaying(0);
        assertEquals("03:05", text(activity, R.id.song_total_duration_textview));
    }

    @Test
    public void tappingASongPlaysItAndSavesTheQueue() {
        HomeActivity activity = home();

        tapSong(activity, 1);

        assertPlaying(1);
        assertEquals("Bravo - Anna Berg", text(activity, R.id.song_name_textview));
        // Bravo's 242000 ms is 4 min 2 s.
        assertEquals("04:02", text(activity, R.id.song_total_duration_textview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_button).getVisibility());
        assertEquals(MainApplication.getAllSongs().get(1).getId(), MainApplication.currentSongId);
        Context context = RuntimeEnvironment.getApplication();
        // The queue position and the three-song queue are saved from a tap in the all-songs list,
        // and these saved values are what a later restart reads.
        assertEquals(1, context.getSharedPreferences("MP3PlayerPrefsFile", 0).getInt("selected_position", -1));
        assertEquals(3, AppUtils.getSelectedList(context).size());
        ListView list = activity.findViewById(R.id.song_listview);
        // The tapped row carries the playing marker when its view is built again.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.play_song_imageview).getVisibility());
    }

    @Test
    public void miniPlayerControlsWrapAtTheEnds() {
        HomeActivity activity = home();
        tapSong(activity, 2);

        // From the last of three songs, next wraps to index 0, and previous from 0 wraps back to
        // 2.
        click(activity, R.id.next_button);
        assertPlaying(0);
        click(activity, R.id.previous_button);
        assertPlaying(2);
        click(activity, R.id.pause_button);
        assertFalse(MusicService.getMediaPlayer().isPlaying());
        assertTrue(MainApplication.isPaused);
        assertEquals(MusicService.PauseReason.PAUSE_BY_USER, MusicService.pauseReason);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
        click(activity, R.id.play_button);
        assertPlaying(2);

        // Progress is a percentage of the song: 50 of Charlie's 301000 ms is 150500 ms, shown as
        // 02:30.
        seek(activity.findViewById(R.id.song_seekbar), 50);
        assertEquals("02:30", text(activity, R.id.song_current_duration_textview));
    }

    @Test
    public void fullPlayerControlsShuffleAndSeek() {
        HomeActivity activity = home();
        tapSong(activity, 0);
        click(activity, R.id.song_imageview);
        // Tapping the cover only records the start of AudioPlayerActivity, so the activity is
        // built here from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        idle();
        assertEquals("Alpha", text(player, R.id.player_song_name_textview));

        // Back from Alpha at index 0 wraps to Charlie at 2, and next then wraps to Alpha.
        click(player, R.id.player_back_button);
        assertPlaying(2);
        assertEquals("Charlie", text(player, R.id.player_song_name_textview));
        click(player, R.id.player_next_button);
        assertPlaying(0);
        click(player, R.id.player_pause_button);
        assertTrue(MainApplication.isPaused);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_play_button).getVisibility());
        click(player, R.id.player_play_button);
        assertPlaying(0);

        // 40 percent of Alpha's 185000 ms is 74000 ms, shown as 01:14.
        seek(player.findViewById(R.id.player_song_progressbar), 40);
        assertEquals("01:14", text(player, R.id.player_song_current_duration_textview));

        click(player, R.id.shuffle_button);
        assertTrue(MainApplication.isShuffle);
        // Ending the song by hand with shuffle on must pick index 1 or 2, and the player must then
        // hold whichever index was picked.
        shadowOf(MusicService.getMediaPlayer()).invokeCompletionListener();
        idle();
        assertTrue(MainApplication.currentSongIndex != 0);
        assertPlaying(MainApplication.currentSongIndex);
    }

    @Test
    public void aFinishedSongGoesOnToTheNextAndIsRecorded() {
        HomeActivity activity = home();
        tapSong(activity, 2);

        // Moves the clock one second past Charlie's 301000 ms so its playback ends; from the last
        // song the service wraps to Alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(302000));

        assertPlaying(0);
        assertEquals("Alpha - Anna Berg", text(activity, R.id.song_name_textview));
        // Recent plays list the newest first, so Alpha, played after Charlie, leads.
        assertEquals("Alpha", MainApplication.getRecentPlaySongList().get(0).getTitle());
        assertEquals("Charlie", MainApplication.getRecentPlaySongList().get(1).getTitle());
    }

    @Test
    public void emptyQueueStopsTheServiceAndAnIndexOutOfRangeTakesTheFirstSong() {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        // With no songs queued, starting the service leaves no running service and no player.
        context.startService(new Intent(context, MusicService.class));
        idle();
        assertNull(Host.service(MusicService.class));
        assertNull(MusicService.getMediaPlayer());

        home();
        MainApplication.songList = MainApplication.getAllSongs();
        // Index 7 is past the three songs, so the service falls back to the first song.
        MainApplication.currentSongIndex = 7;
        context.startService(new Intent(context, MusicService.class));
        idle();
        assertPlaying(0);

        // Index 3 is one past the end, and the full player likewise shows Alpha.
        MainApplication.currentSongIndex = 3;
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
        assertEquals("Alpha", text(player, R.id.player_song_name_textview));
    }

    @Test
    public void restartRestoresTheQueuePausedAndPlayResumes() {
        tapSong(home(), 1);
        // The second home() starts a new process, and the queue saved by the tap brings Bravo back
        // paused, not playing.
        HomeActivity restarted = home();

        assertEquals("Bravo - Anna Berg", text(restarted, R.id.song_name_textview));
        assertTrue(MainApplication.isPaused);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.play_button).getVisibility());
        click(restarted, R.id.play_button);
        assertPlaying(1);
    }

    @Test
    public void previousWithTheServiceStoppedGoesBack() {
        tapSong(home(), 1);
        HomeActivity restarted = home();

        // The service isn't running after the restart, and previous from the saved Bravo at index
        // 1 starts Alpha at 0.
        mediaButton(restarted, KeyEvent.KEYCODE_MEDIA_PREVIOUS);

        assertPlaying(0);
    }

    @Test
    public void headsetHookWithTheServiceStoppedPlaysTheSavedSong() {
        tapSong(home(), 1);
        HomeActivity restarted = home();

        // A headset hook in the same state plays the saved song instead of moving to another.
        mediaButton(restarted, KeyEvent.KEYCODE_HEADSETHOOK);

        assertPlaying(1);
    }

    @Test
    public void notificationActionsReachNotificationBroadcast() throws Exception {
        HomeActivity activity = home();
        tapSong(activity, 0);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification for the playing song has four actions: previous, pause or play, next
        // and close, at indexes 0 to 3.
        assertEquals(4, notification.actions.length);

        notification.actions[1].actionIntent.send();   // pause
        idle();
        assertTrue(MainApplication.isPaused);
        assertEquals(MusicService.PauseReason.PAUSE_BY_USER, MusicService.pauseReason);
        // Fetched again after the pause, so the second action sent comes from the notification
        // posted while paused.
        notification = shadowOf(manager).getAllNotifications().get(0);
        notification.actions[1].actionIntent.send();   // play
        idle();
        assertPlaying(0);
        notification.actions[2].actionIntent.send();   // next
        idle();
        assertPlaying(1);
        notification.actions[0].actionIntent.send();   // previous
        idle();
        assertPlaying(0);
        notification.contentIntent.send();
        idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A media-button next sent while the service runs also moves from Alpha to Bravo.
        mediaButton(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(1);

        // Close stops the service, removes the notification and brings back the mini player's play
        // button.
        notification.actions[3].actionIntent.send();   // close
        idle();
        assertNull(Host.service(MusicService.class));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void systemPausesAreResumedByTheReceivers() {
        HomeActivity activity = home();
        tapSong(activity, 0);
        // Playing a song also leaves ClearDataService running.
        assertNotNull(Host.service(ClearDataService.class));

        // Audio becoming noisy pauses with the system reason, and that lets a later headset
        // plug-in with state 1 resume playback.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(MainApplication.isPaused);
        assertEquals(MusicService.PauseReason.PAUSE_BY_SYSTEM, MusicService.pauseReason);
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertPlaying(0);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The focus listener comes from the last focus request the service made; loss pauses and
        // gain resumes.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertTrue(MainApplication.isPaused);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertPlaying(0);

        // An incoming SMS pauses playback, and it resumes by itself once the clock moves five
        // seconds.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        idle();
        assertTrue(MainApplication.isPaused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertPlaying(0);

        // After a pause by the user, a headset plug-in does not resume, which is where
        // PAUSE_BY_USER differs from PAUSE_BY_SYSTEM.
        click(activity, R.id.pause_button);
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(MainApplication.isPaused);
    }

    @Test
    public void sleepTimerStopsPlayback() {
        HomeActivity activity = home();
        tapSong(activity, 2);
        click(activity, R.id.menu_icon_linearlayout);
        click(activity, R.id.setting_linearlayout);
        click(activity, R.id.sleep_linearlayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.manual_timer_edittext)).setText("1");
        dialog.findViewById(R.id.ok_linearlayout).performClick();
        idle();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Only the prefix is checked, so the exact second shown after 30 s doesn't matter.
        assertTrue(text(activity, R.id.sleep_textview).startsWith("Sleep\n00 : 2"));
        // Another 31 s takes the clock past 60 s in all, after which the timer has stopped the
        // service and released the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertNull(Host.service(MusicService.class));
        assertNull(MusicService.getMediaPlayer());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
        assertEquals("Sleep\nOff", text(activity, R.id.sleep_textview));
    }

    /** Keeps the speed the player is given; Robolectric's MediaPlayer drops it. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Static so the test can read the last params after the app sets them on its own player.
         */
        static PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams playbackParams) {
            params = playbackParams;
        }
    }

    @Test
    @Config(shadows = SpeedShadow.class)
    public void equalizerIsEnabledAndSavedSpeedApplies() {
        HomeActivity activity = home();
        // The speed is saved before the tap, and the saved value 100 must reach the player as a
        // speed of 2.0.
        activity.getSharedPreferences("MP3PlayerPrefsFile", 0).edit().putInt("song_speed", 100).commit();
        tapSong(activity, 0);

        assertTrue(MusicService.getEqualizer().getEnabled());
        assertEquals(2.0f, SpeedShadow.params.getSpeed(), 0.001f);
    }
}
