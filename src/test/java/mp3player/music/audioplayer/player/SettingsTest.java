/*
 * Tests the settings and exit flows of the home activity, and holds the helpers the other activity
 * tests reuse. home starts Host and builds a HomeActivity; click and text act on its views, and
 * click drains the main looper so posted UI work finishes before the next assert. Network state is
 * faked through the shadow ConnectivityManager, so the privacy page and the rate button can be
 * checked with and without a connection. Robolectric records started activities instead of
 * launching them, so each test reads the next started Intent and asserts on its action, data or
 * target class.
 */
package mp3player.music.audioplayer.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String STORE = "details?id=mp3player.music.audioplayer.player&hl=en";

    @Test
    public void settingsRowsShareAboutThemeAndBackup() {
        HomeActivity activity = home();
        click(activity, R.id.setting_linearlayout);
        assertEquals("Settings", text(activity, R.id.title_textview));

        click(activity, R.id.share_linearlayout);
        // getNextStartedActivity pops the queue of recorded intents, so each later call reads the
        // next one in click order.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.theme_linearlayout);
        assertEquals(ChangeThemeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.backup_linearlayout);
        assertEquals(DropboxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.about_linearlayout);
        assertEquals("About", text(activity, R.id.title_textview));
        assertEquals("Version 1.0", text(activity, R.id.app_version_textview));
    }

    @Test
    public void privacyNeedsANetwork() {
        HomeActivity activity = home();
        click(activity, R.id.setting_linearlayout);
        // With no network, the privacy row keeps the Settings title and shows the internet alert
        // instead of opening the page.
        network(false);
        click(activity, R.id.privacy_linearlayout);
        assertEquals("Settings", text(activity, R.id.title_textview));
        assertAlert(ShadowDialog.getLatestDialog());

        network(true);
        click(activity, R.id.privacy_linearlayout);
        assertEquals("Privacy Policy", text(activity, R.id.title_textview));
        WebView web = (WebView) activity.findViewById(R.id.help_webview);
        // The loaded URL is read from the WebView's shadow, because nothing is rendered under
        // Robolectric.
        assertEquals("http://www.google.com", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backAtHomeOffersRateAndExit() {
        HomeActivity activity = home();
        // Offline, the rate row of the exit dialog only shows the internet alert and leaves the
        // activity running.
        network(false);
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.rating_linearlayout).performClick();
        assertAlert(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        network(true);
        // Clicking the same dialog's rate row once the network is back starts the market listing
        // and finishes the activity.
        exit.findViewById(R.id.rating_linearlayout).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://" + STORE, rate.getDataString());
        assertTrue(activity.isFinishing());

        // A new home screen built after the rating finishes on its first back press, with no click
        // in an exit dialog.
        HomeActivity again = home();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void exitFinishesAndAdsStayHidden() {
        HomeActivity activity = home();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        // Twenty interactions followed by a drain of the main looper must still leave the ad view
        // GONE.
        for (int i = 0; i < 20; i++) {
            activity.onUserInteraction();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_textview).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Host.start runs before the activity is built, and the looper is drained so work posted
     * during creation and resume has run. The other test classes use this as their entry point.
     */
    static HomeActivity home() {
        Host.start();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void click(HomeActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clears the Wi-Fi info and sets mobile to either a connected NetworkInfo or null. The only
     * network reported is then one connected mobile network, or none at all.
     */
    private static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on
                ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Checks that the latest dialog is showing and that it carries the internet_message string
     * resource; every offline case above ends here.
     */
    private static void assertAlert(Dialog dialog) {
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_message),
                ((TextView) dialog.findViewById(R.id.alert_message_textview)).getText().toString());
    }
}
