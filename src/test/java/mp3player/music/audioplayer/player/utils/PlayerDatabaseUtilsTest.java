package mp3player.music.audioplayer.player.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mp3player.music.audioplayer.player.Host;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.model.EqualizerPreset;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayerDatabaseUtilsTest {

    @Test
    public void aPresetNameIsTakenOnceAndNamesTheWorkingRow() {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();

        EqualizerPreset jazz = new EqualizerPreset(-1, (short) 1, "Jazz", 20, 18, 15, 15, 12, 10, 8);
        assertEquals(2, PlayerDatabaseUtils.insertEqualizerPreset(jazz, app));
        assertEquals(2, jazz.getId());
        assertEquals(0, PlayerDatabaseUtils.insertEqualizerPreset(new EqualizerPreset(-1, (short) 1, "Jazz", 0, 0, 0, 0, 0, 0, 0), app));
        assertEquals(2, MainApplication.getEqualizerPresets().size());

        List<EqualizerPreset> saved = saved(app);
        assertEquals(2, saved.size());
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
        assertEquals(1, PlayerDatabaseUtils.updateEqualizerPreset(chosen, app));
        List<EqualizerPreset> saved = saved(app);
        assertEquals(2, saved.get(0).getPreset());
        assertEquals(25, saved.get(0).getEffect50Hz());
        assertEquals(15, saved.get(1).getEffect50Hz());

        assertEquals(1, PlayerDatabaseUtils.copyFirstPresetTo(pop, app));
        assertEquals(19, pop.getEffect125K());
        assertEquals(19, saved(app).get(1).getEffect125K());
        EqualizerPreset gone = new EqualizerPreset(9, (short) 1, "Gone", 1, 1, 1, 1, 1, 1, 1);
        assertEquals(0, PlayerDatabaseUtils.copyFirstPresetTo(gone, app));
        assertEquals(1, gone.getEffect50Hz());
    }

    private static List<EqualizerPreset> saved(Context app) {
        MainApplication.loadEqualizerPresets(app);
        return MainApplication.getEqualizerPresets();
    }
}
