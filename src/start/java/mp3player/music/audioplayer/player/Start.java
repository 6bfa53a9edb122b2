/*
 * Runs one Robolectric test as a program. The test resets the host, adds four songs in two genres,
 * opens whatever activity the manifest names as launcher, and prints each shown, non-empty text of
 * its window, depth first. main exits with 0 only when the test passed, so a caller can tell a
 * failed launch from a good one.
 */
package mp3player.music.audioplayer.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (a media database with a few songs), launches the manifest's
 * launcher activity under Robolectric and prints what the home screen shows.
 */
public class Start {

    public static void main(String[] args) {
        // JUnitCore is used because Robolectric's sandbox exists only under its own runner, which
        // the RunWith annotation on HomeScreen selects.
        Result result = JUnitCore.runClasses(HomeScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Each failure's stack trace has already gone to standard error, so the exit code only has
        // to say pass or fail.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class HomeScreen {

        @Test
        public void show() throws Exception {
            Host.start();
            Host.addSong("Morning Light", "Anna Berg", "First Steps", "Pop", "/sdcard/Music/morning_light.mp3", 185000);
            Host.addSong("Night Drive", "Anna Berg", "First Steps", "Pop", "/sdcard/Music/night_drive.mp3", 242000);
            Host.addSong("Blue River", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/Jazz/blue_river.mp3", 301000);
            Host.addSong("Slow Rain", "The Lakes", "Open Water", "Jazz", "/sdcard/Music/Jazz/slow_rain.mp3", 207000);
            // The app read its library during Host.start, before these songs existed, so it must
            // read it again for the screen to list them.
            Host.reload();

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume, so the returned activity is already on screen
            // with its views inflated.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Flushes tasks posted to the main thread, such as the service create and start calls
            // Host posts, so the screen reflects them before printing.
            shadowOf(Looper.getMainLooper()).idle();
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // A hidden view ends the walk for its whole subtree, since none of its children can be
            // shown either.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
