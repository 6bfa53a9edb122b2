/*
 * Covers the theme picker opened from Settings: picking a built-in skin, and making a skin from a
 * gallery picture or a camera shot. openThemes clicks through Settings to the theme row, then
 * builds ChangeThemeActivity from the intent the home screen started. A chosen skin is checked on
 * the home screen, the action bar and the player screen. It is then checked again on a home screen
 * built afterwards, which shows the choice was stored and not only applied to live views. The
 * photo tests also walk the storage permission gate and feed results back through receiveResult.
 */
package mp3player.music.audioplayer.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import mp3player.music.audioplayer.player.adapter.ThemeAdapter;
import mp3player.music.audioplayer.player.utils.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * Expected colour values for grid position 3: one for the layout backgrounds, one for the
     * action bar background.
     */
    private static final int SKIN_3 = 0xFF1565C0, ACTION_BAR_SKIN_3 = 0xFF0D47A1;

    @Test
    public void chosenSkinColoursTheScreensAndSurvivesARestart() {
        HomeActivity home = SettingsTest.home();
        ChangeThemeActivity themes = openThemes(home);
        GridView grid = (GridView) themes.findViewById(R.id.grid);
        assertEquals(View.GONE, themes.findViewById(R.id.ad_view).getVisibility());
        // performItemClick with the real child view mirrors a user tap; position 3 is the fourth
        // tile.
        grid.performItemClick(grid.getChildAt(3), 3, 0);

        assertEquals(SKIN_3, color(home.findViewById(R.id.main_relativelayout).getBackground()));
        assertEquals(ACTION_BAR_SKIN_3, color(actionBarBackground(home)));
        // A player screen built afterwards must pick up the same colour on its own root layout.
        assertEquals(SKIN_3, color(Robolectric.buildActivity(AudioPlayerActivity.class).setup().get()
                .findViewById(R.id.audio_player_relativelayout).getBackground()));

        // A newly built home screen checks that the skin was stored: the same colours must come
        // back without choosing again.
        HomeActivity restarted = SettingsTest.home();
        assertEquals(SKIN_3, color(restarted.findViewById(R.id.main_relativelayout).getBackground()));
        assertEquals(ACTION_BAR_SKIN_3, color(actionBarBackground(restarted)));
        GridView again = (GridView) openThemes(restarted).findViewById(R.id.grid);
        // The adapter also reports 3 as selected, so the picker reopens on the stored choice.
        assertEquals(3, ((ThemeAdapter) again.getAdapter()).getSelectedPosition());
    }

    @Test
    public void addPhotoAsksForStorageThenTakesTheGalleryPicture() throws Exception {
        HomeActivity home = SettingsTest.home();
        ChangeThemeActivity themes = openThemes(home);
        GridView grid = (GridView) themes.findViewById(R.id.grid);
        // The permission is denied first, to check that the gallery choice asks for it instead of
        // opening a picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Position 0 is the add-photo tile, which opens a dialog with gallery and camera rows.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_linearlayout).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(themes).getLastRequestedPermission().requestedPermissions);
        // Pops every intent started for a result while the permission was missing, and fails if
        // any of them was a chooser.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(themes).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_linearlayout).performClick();
        // With the permission granted, the gallery row starts a chooser that wraps an
        // ACTION_GET_CONTENT intent.
        Intent chooser = shadowOf(themes).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(themes.getCacheDir(), "photo.png");
        // A real 300 by 400 PNG is written to the cache, so the result URI points at a file that
        // can be decoded.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult is given the exact intent that was started, which is how Robolectric
        // matches the result to that request.
        shadowOf(themes).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        // The picture becomes skin_6, its image data is saved as Base64, and the grid now has 7
        // tiles.
        assertEquals("skin_6", AppUtils.getBackground(themes));
        assertNotNull(AppUtils.getBackgroundBase64(themes));
        assertEquals(7, grid.getAdapter().getCount());
        Drawable background = home.findViewById(R.id.main_relativelayout).getBackground();
        // The background bitmap is 500 pixels wide although the source was 300, so the picture is
        // rescaled before it is used.
        assertEquals(500, ((BitmapDrawable) background).getBitmap().getWidth());

        HomeActivity restarted = SettingsTest.home();
        // A home screen built afterwards still gets a bitmap background, so the picture skin
        // survives a restart.
        assertTrue(restarted.findViewById(R.id.main_relativelayout).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aCameraThumbnailBecomesTheSkin() {
        HomeActivity home = SettingsTest.home();
        ChangeThemeActivity themes = openThemes(home);
        GridView grid = (GridView) themes.findViewById(R.id.grid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_linearlayout).performClick();
        Intent camera = shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera result carries a thumbnail Bitmap in the "data" extra, which is what
        // ACTION_IMAGE_CAPTURE returns when no output URI is given.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        shadowOf(themes).receiveResult(camera, Activity.RESULT_OK, picture);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("skin_6", AppUtils.getBackground(themes));
        // The camera path lands in the same skin_6 slot as a gallery picture.
        assertTrue(home.findViewById(R.id.main_relativelayout).getBackground() instanceof BitmapDrawable);
    }

    private static ChangeThemeActivity openThemes(HomeActivity home) {
        SettingsTest.click(home, R.id.setting_linearlayout);
        SettingsTest.click(home, R.id.theme_linearlayout);
        // Robolectric records the theme intent but does not start the activity, so the picker is
        // built from that recorded intent.
        ChangeThemeActivity themes = Robolectric.buildActivity(ChangeThemeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return themes;
    }

    private static int color(Drawable drawable) {
        // Works only for colour skins: a bitmap background is not a GradientDrawable, and the cast
        // throws.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private static Drawable actionBarBackground(HomeActivity home) {
        // Looks up the platform's action_bar_container view and reads its private mBackground
        // field by reflection; the action bar colour is taken from that field.
        View container = home.getWindow().getDecorView().findViewById(
                home.getResources().getIdentifier("action_bar_container", "id", "android"));
        return ReflectionHelpers.getField(container, "mBackground");
    }
}
