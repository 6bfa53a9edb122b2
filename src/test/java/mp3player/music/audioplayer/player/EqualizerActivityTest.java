/*
 * Exercises the equalizer screen under Robolectric through touches on its bars and taps in its
 * dialogs, then checks the result in three places: the playing service's effects and player, the
 * saved settings and presets, and the bars of a newly built screen. Tests reach the screen either
 * from the player screen of a playing song or from the settings menu, and each one first resets
 * the host through Host.start. The nested shadows, switched on per test with Config, make one
 * audio effect fail to construct, so the screen's handling of a device without it can be checked.
 * One test lowers the platform version for its own span and sets it back in a finally block.
 */
package mp3player.music.audioplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import mp3player.music.audioplayer.player.model.EqualizerPreset;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void bandSlidersSetThePlayingSongsBandsAndAreRestored() throws Exception {
        HomeActivity home = homePlaying();
        home.findViewById(R.id.song_imageview).performClick();
        Activity player = open(home);
        player.findViewById(R.id.equalizer_button).performClick();
        Activity equalizer = open(player);
        // Dragging to the top of the bar (y 0) gives its highest value, 30, and to the bottom
        // gives 0; the asserts below pair 30 with a band level of 1500 and 0 with -1500, so 15 is
        // flat.
        drag(equalizer, R.id.equalizer50Hz, 0.5f, 0f);
        // The equalizer125kHz bar drives band 4, the last of the five bands Host's equalizer
        // shadow reports.
        drag(equalizer, R.id.equalizer125kHz, 0.5f, 1f);

        assertEquals(1500, MusicService.getEqualizer().getBandLevel((short) 0));
        assertEquals(-1500, MusicService.getEqualizer().getBandLevel((short) 4));
        assertEquals(30, saved(0).getEffect50Hz());
        assertEquals(0, saved(0).getEffect125K());
        // A new screen has to read the saved values back to put its bars where the drags left
        // them.
        Activity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals(30, progress(again, R.id.equalizer50Hz));
        assertEquals(0, progress(again, R.id.equalizer125kHz));
    }

    @Test
    public void presetsAreSavedAppliedAndOverwritten() throws Exception {
        Host.start();
        Activity equalizer = fromSettings(home());
        drag(equalizer, R.id.equalizer50Hz, 0.5f, 0f);
        equalizer.findViewById(R.id.save_textview).performClick();
        // In the save dialog, row 0 adds a new preset and the saved presets follow it as rows 1
        // and up.
        saveNewPreset("Rock");
        assertEquals("Preset saved", dialogText(R.id.alert_message_textview));
        assertEquals("Rock", text(equalizer.findViewById(R.id.current_preset_textview)));
        equalizer.findViewById(R.id.save_textview).performClick();
        saveNewPreset("Rock");
        // A second save under a name already in use keeps the New preset dialog open and adds
        // nothing, so the list still holds the live settings entry plus Rock, two in all.
        assertEquals("New preset", dialogText(R.id.title_textview));
        assertEquals(2, MainApplication.getEqualizerPresets().size());

        // Moves the bar away from Rock's value so that applying the preset visibly sets it back to
        // 30.
        drag(equalizer, R.id.equalizer50Hz, 0.5f, 1f);
        equalizer.findViewById(R.id.preset_textview).performClick();
        assertEquals("Rock", text(presetRow(0).findViewById(R.id.title_textview)));
        presetRow(0).performClick();
        assertEquals(30, progress(equalizer, R.id.equalizer50Hz));
        // Entry 0, the live settings, now carries the applied preset's name.
        assertEquals("Rock", saved(0).getPresetName());

        drag(equalizer, R.id.equalizer125kHz, 0.5f, 1f);
        equalizer.findViewById(R.id.save_textview).performClick();
        // Row 1 is the existing Rock preset; picking it asks before its values are replaced with
        // the current ones.
        presetRow(1).performClick();
        assertEquals("Overwrite preset Rock with the current settings?", dialogText(R.id.alert_message_textview));
        dialogView(R.id.yes_button).performClick();
        assertEquals("Preset updated", dialogText(R.id.alert_message_textview));
        // The 125kHz bar was dragged to the bottom, so the overwritten preset now holds 0 there.
        assertEquals(0, saved(1).getEffect125K());
    }

    @Test
    public void effectsVolumeAndSpeedApplyToThePlayingSongAndAreSaved() throws Exception {
        Activity equalizer = fromSettings(homePlaying());
        // The right end of each horizontal bar is its highest setting; bass and virtualizer save
        // 1000 there.
        drag(equalizer, R.id.bass_seekbar, 1f, 0.5f);
        drag(equalizer, R.id.virtualizer_seekbar, 1f, 0.5f);
        equalizer.findViewById(R.id.plate_textview).performClick();
        equalizer.findViewById(R.id.volume_textview_linearlayout).performClick();
        // Runs the work the volume tap posted before the volume bar is dragged.
        idle();
        drag(equalizer, R.id.volume_seekbar, 1f, 0.5f);
        drag(equalizer, R.id.speed_seekbar, 1f, 0.5f);

        Context app = RuntimeEnvironment.getApplication();
        assertEquals(1000, AppUtils.getBassBoost(app));
        assertEquals(1000, AppUtils.getVirtualizer(app));
        assertEquals(6, AppUtils.getReverb(app));
        assertEquals(Color.BLACK, ((TextView) equalizer.findViewById(R.id.plate_textview)).getCurrentTextColor());
        // The music stream's volume follows the bar; at the right end it reads 15.
        assertEquals(15, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // At the right end the speed bar's progress is 100, which the screen shows as 2.00x.
        assertEquals(100, AppUtils.getSongSpeed(app));
        assertEquals("Speed: 2.00x", text(equalizer.findViewById(R.id.current_speed_textview)));
        // Host's PlayerParams shadow keeps the params it is given, so the speed set on the
        // service's player can be read back here.
        assertEquals(2f, MusicService.getMediaPlayer().getPlaybackParams().getSpeed(), 0f);
    }

    @Test
    public void beforeMarshmallowTheLayoutHasNoSpeedAndResetMakesItFlat() throws Exception {
        Host.start();
        HomeActivity home = home();
        // Lowering SDK_INT makes the screen pick its pre-Marshmallow layout, which has no speed
        // bar; the finally block sets the field back so the change does not leak into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            Activity equalizer = fromSettings(home);
            assertNull(equalizer.findViewById(R.id.speed_seekbar));
            assertEquals(View.GONE, equalizer.findViewById(R.id.mm_reset_textview).getVisibility());
            drag(equalizer, R.id.equalizer50Hz, 0.5f, 0f);
            equalizer.findViewById(R.id.reset_textview).performClick();
            dialogView(R.id.yes_button).performClick();
            // Reset, once confirmed, brings the bar to 15, the flat middle, and records preset 3
            // in entry 0.
            assertEquals(15, progress(equalizer, R.id.equalizer50Hz));
            assertEquals(15, saved(0).getEffect50Hz());
            assertEquals(3, saved(0).getPreset());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    /** A device without the equalizer effect: making one fails. */
    @Implements(Equalizer.class)
    public static class NoEqualizer extends ShadowEqualizer {
        /**
         * Replacing the constructor makes every new Equalizer throw, but only in the tests whose
         * Config names this shadow.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("Effect library not loaded");
        }
    }

    /** A device without the virtualizer effect. */
    @Implements(Virtualizer.class)
    public static class NoVirtualizer {
        /**
         * Same failing constructor as NoEqualizer, for Virtualizer; this shadow needs no base
         * class, since it only replaces the constructor.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("Effect library not loaded");
        }
    }

    /** A device without the bass boost effect. */
    @Implements(BassBoost.class)
    public static class NoBassBoost {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("Effect library not loaded");
        }
    }

    @Test
    @Config(shadows = NoEqualizer.class)
    public void withoutAnEqualizerTheScreenCloses() throws Exception {
        Host.start();
        // As in a new process: no player or equalizer kept from an earlier test's service
        ReflectionHelpers.setStaticField(MusicService.class, "mediaPlayer", null);
        ReflectionHelpers.setStaticField(MusicService.class, "equalizer", null);
        // With no equalizer left on the service, the screen must make its own, which throws, and
        // the screen finishes itself.
        assertTrue(fromSettings(home()).isFinishing());
    }

    @Test
    @Config(shadows = {NoVirtualizer.class, NoBassBoost.class})
    public void withoutVirtualizerAndBassBoostTheirBarsAreOff() throws Exception {
        Host.start();
        Activity equalizer = fromSettings(home());
        // A bar whose effect could not be made is disabled, and the screen stays open, unlike in
        // the equalizer case.
        assertFalse(equalizer.findViewById(R.id.virtualizer_seekbar).isEnabled());
        assertFalse(equalizer.findViewById(R.id.bass_seekbar).isEnabled());
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets posted startup work finish before tests touch the home screen.
        idle();
        return home;
    }

    private static HomeActivity homePlaying() {
        Host.start();
        Host.addSong("Blue River", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/Jazz/blue_river.mp3", 301000);
        Host.reload();
        HomeActivity home = home();
        // Starting playback gives MusicService the player and equalizer that the effect asserts
        // read through it.
        home.findViewById(R.id.play_button).performClick();
        idle();
        return home;
    }

    private static Activity fromSettings(HomeActivity home) throws Exception {
        home.findViewById(R.id.setting_linearlayout).performClick();
        idle();
        // The settings tap is idled first, so this click runs against the opened settings panel.
        home.findViewById(R.id.equalizer_linearlayout).performClick();
        return open(home);
    }

    private static Activity open(Activity from) throws Exception {
        idle();
        // The next started intent is consumed here, so each call opens the activity started since
        // the previous call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent, so the same helper opens both the player screen and the
        // equalizer screen.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return next;
    }

    // A finger put down on the bar and lifted at the given fractions of its width and height
    private static void drag(Activity activity, int id, float x, float y) {
        View bar = activity.findViewById(id);
        float w = bar.getWidth(), h = bar.getHeight();
        // The press always begins at the bar's left edge, halfway down; only the move and the lift
        // use the target fractions.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, h / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x * w, y * h, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * w, y * h, 0));
        idle();
    }

    // The save dialog's "add new preset" row, then the name typed and saved
    private static void saveNewPreset(String name) {
        presetRow(0).performClick();
        ((EditText) dialogView(R.id.folder_name_edittext)).setText(name);
        dialogView(R.id.save_button).performClick();
    }

    private static View presetRow(int index) {
        // Rows are the children of the dialog's list layout, in display order.
        return ((LinearLayout) dialogView(R.id.equalizer_linearlayout)).getChildAt(index);
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String dialogText(int id) {
        return text(dialogView(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int progress(Activity activity, int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    // Row index + 1 of the Equalizer table, as the app reads it
    private static EqualizerPreset saved(int index) {
        // Reloads from the database on every call, so the value is what was saved, not a cached
        // copy from before the action.
        MainApplication.loadEqualizerPresets(RuntimeEnvironment.getApplication());
        return MainApplication.getEqualizerPresets().get(index);
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, including anything the clicks and touches
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
