package mp3player.music.audioplayer.player.fragment;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.Host;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.Song;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the home screen and its lists, for the tests of this package. */
final class Screen {

    private Screen() {
    }

    /**
     * A new process whose media library holds the same three songs (by title: Blue River, Morning
     * Light, Night Drive), and its home screen. The app's database files stay.
     */
    static HomeActivity start() {
        // Songs are added after Host.start and picked up by Host.reload before the activity is
        // built.
        Host.start();
        Host.addSong("Morning Light", "Anna Berg", "First Steps", "Pop", "/sdcard/Music/morning_light.mp3", 185000);
        Host.addSong("Night Drive", "Anna Berg", "First Steps", "Pop", "/sdcard/Music/night_drive.mp3", 242000);
        // Blue River alone sits in Music/Jazz and in the Jazz genre. Its 301000 ms shows as 05:01.
        Host.addSong("Blue River", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/Jazz/blue_river.mp3", 301000);
        Host.reload();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work posted during setup finish before the home screen is used.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(HomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The home menu, through the menu icon of the action bar. */
    static void home(HomeActivity activity) {
        click(activity, R.id.menu_icon_linearlayout);
    }

    static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView list(HomeActivity activity) {
        return (ListView) activity.findViewById(R.id.song_listview);
    }

    static void tap(HomeActivity activity, int position) {
        // No row view is passed, so the item listener may use only the position.
        list(activity).performItemClick(null, position, 0);
        idle();
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /** Opens the options of a song row and clicks one entry. */
    static void option(HomeActivity activity, int position, int entry) {
        ListView list = list(activity);
        // Clicks the options button of a freshly built row, then the entry in the options dialog
        // that opens.
        list.getAdapter().getView(position, null, list).findViewById(R.id.song_detail_relativelayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    /** Types into the field of the latest dialog and clicks one of its views. */
    static void type(String text, int field, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        idle();
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textview)).getText().toString();
    }

    static int background(View view) {
        // The drawable resource the background was created from, so backgrounds can be compared by
        // resource id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
