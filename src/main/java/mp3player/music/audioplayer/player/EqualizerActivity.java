/*
 * Runs the audio-effects screen: a seven-band equalizer, a virtualizer, bass boost, a preset
 * reverb, music-stream volume and, from Android M, playback speed. onCreate first picks the layout
 * and the background. It then obtains each effect, either on MusicService's player session when a
 * player exists or on session 0, and restores the saved values. From then on the shared seek-bar
 * callbacks turn slider changes into effect settings. Band bars treat progress 15 as flat and
 * convert progress to millibels as progress*100-1500. Entry 0 of MainApplication's preset list is
 * the working setting and is kept in step with the database on every change, while entries from
 * index 1 are the named presets offered in the load and save dialogs.
 */
package mp3player.music.audioplayer.player;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.player.model.EqualizerPreset;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

/**
 * Registers itself as the single listener for every seek bar, so onProgressChanged and
 * onStopTrackingTouch tell the bars apart by comparing the passed SeekBar against the fields below
 * by reference.
 */
public class EqualizerActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Either the service's equalizer or one created here on session 0; onCreate finishes the
     * activity and returns early when it is still null after both attempts.
     */
    private Equalizer equalizer = null;
    /**
     * Virtualizer and bass boost stay null when their constructor throws; their seek bars are then
     * disabled so they cannot be dragged.
     */
    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    /**
     * Always created at priority 1 on session 0; when a player exists it is attached to that
     * player as an auxiliary effect.
     */
    private PresetReverb presetReverb;
    /**
     * One bar per equalizer band; each is matched to a band at run time through Equalizer.getBand
     * with a frequency, so the band index it drives depends on the device's band layout.
     */
    private VerticalSeekBar seekBar50Hz = null;
    private VerticalSeekBar seekBar130Hz = null;
    private VerticalSeekBar seekBar320Hz = null;
    private VerticalSeekBar seekBar800Hz = null;
    private VerticalSeekBar seekBar2kHz = null;
    private VerticalSeekBar seekBar5kHz = null;
    private VerticalSeekBar seekBar125kHz = null;
    private SeekBar volumeSeekBar = null;
    private SeekBar virtualizerSeekBar = null;
    private SeekBar bassSeekBar = null;
    /**
     * speedSeekBar and currentSpeedText are assigned only on Android M and above; below that they
     * stay null, so the speed branches in the callbacks never match.
     */
    private SeekBar speedSeekBar = null;
    private LinearLayout volumeLayout = null;
    private LinearLayout resetLayout = null;
    private TextView equalizerTabText = null;
    private TextView volumeTabText = null;
    private TextView currentPresetText = null;
    private TextView currentSpeedText = null;
    private RelativeLayout equalizerLayout = null;
    /**
     * Reverb choice views in PresetReverb order: the list index equals the preset number passed to
     * PresetReverb.setPreset, from 0 (none) to 6 (plate).
     */
    private List<TextView> reverbViews = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MediaPlayer.setPlaybackParams exists only from Android M, so only those versions get the
        // layout that contains the speed controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setContentView(R.layout.activity_equalizer_with_speed);
        } else {
            setContentView(R.layout.activity_equalizer);
        }

        String selectedBackground = AppUtils.getBackground(getApplicationContext());
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.equalizer_relativelayout);
        // For skin_6 the background is a Base64 image string read through AppUtils and decoded to
        // a bitmap; when no string is stored, the skin_1 drawable is used instead.
        if (selectedBackground.equalsIgnoreCase("skin_6")) {
            String backgroundBase64 = AppUtils.getBackgroundBase64(getApplicationContext());
            if (backgroundBase64 != null) {
                byte[] decodedBytes = Base64.decode(backgroundBase64, Base64.DEFAULT);
                Bitmap backgroundBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
                // View.setBackground exists from API 16 (Jelly Bean); older versions use the
                // deprecated setBackgroundDrawable, which does the same job.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayout.setBackground(bitmapDrawable);
                } else {
                    relativeLayout.setBackgroundDrawable(bitmapDrawable);
                }
            } else {
                relativeLayout.setBackgroundResource(R.drawable.skin_1);
            }
        } else {
            // Any other skin value is taken as the name of a drawable resource in this package;
            // getIdentifier returns 0 when no drawable has that name.
            int backgroundResource = getResources().getIdentifier(selectedBackground, "drawable", getPackageName());
            relativeLayout.setBackgroundResource(backgroundResource);
        }

        // Each band bar's listener is attached here, before loadSavedPreset and applyPreset set
        // their positions, so any change callback raised while restoring reaches
        // onProgressChanged.
        seekBar50Hz = (VerticalSeekBar) findViewById(R.id.equalizer50Hz);
        seekBar50Hz.setOnSeekBarChangeListener(this);

        seekBar130Hz = (VerticalSeekBar) findViewById(R.id.equalizer130Hz);
        seekBar130Hz.setOnSeekBarChangeListener(this);

        seekBar320Hz = (VerticalSeekBar) findViewById(R.id.equalizer320Hz);
        seekBar320Hz.setOnSeekBarChangeListener(this);

        seekBar800Hz = (VerticalSeekBar) findViewById(R.id.equalizer800Hz);
        seekBar800Hz.setOnSeekBarChangeListener(this);

        seekBar2kHz = (VerticalSeekBar) findViewById(R.id.equalizer2kHz);
        seekBar2kHz.setOnSeekBarChangeListener(this);

        seekBar5kHz = (VerticalSeekBar) findViewById(R.id.equalizer5kHz);
        seekBar5kHz.setOnSeekBarChangeListener(this);

        seekBar125kHz = (VerticalSeekBar) findViewById(R.id.equalizer125kHz);
        seekBar125kHz.setOnSeekBarChangeListener(this);

        // With a live player the service's equalizer is reused, so band changes affect that
        // player's audio session. Without one, an equalizer is created at priority 0 on session 0,
        // the global output mix, and enabled here. Any exception only shows a toast and leaves the
        // field null.
        if (MusicService.getMediaPlayer() != null) {
            try {
                equalizer = MusicService.getEqualizer();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Device not support equalizer", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                equalizer = new Equalizer(0, 0);
                equalizer.setEnabled(true);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Device not support equalizer", Toast.LENGTH_LONG).show();
            }
        }
        // Without an equalizer (the service's, too, is missing on such a device) the screen has
        // nothing to drive, so it closes.
        if (equalizer == null) {
            finish();
            return;
        }
        // Reached only with a non-null equalizer; everything below may call it without a null
        // check.
        AppUtils.logInfo("Enabled : " + equalizer.getEnabled());

        equalizerTabText = (TextView) findViewById(R.id.equalizer_view_textview);
        equalizerLayout = (RelativeLayout) findViewById(R.id.equalizer_relative_layout);
        volumeLayout = (LinearLayout) findViewById(R.id.volume_linearlayout);

        TextView mmResetTextView = (TextView) findViewById(R.id.mm_reset_textview);
        resetLayout = (LinearLayout) findViewById(R.id.reset_linearlayout);

        // On M and above, the speed row is shown and the mm_reset control is used; below M, the
        // reset_linearlayout control is shown instead. onClick routes both reset ids to the same
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinearLayout speedLayout = (LinearLayout) findViewById(R.id.speed_linearlayout);
            speedLayout.setVisibility(View.VISIBLE);
            mmResetTextView.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.GONE);
            currentSpeedText = (TextView) findViewById(R.id.current_speed_textview);
            speedSeekBar = (SeekBar) findViewById(R.id.speed_seekbar);
            speedSeekBar.setOnSeekBarChangeListener(this);
            // Must follow the two assignments above, because loadSpeedSetting writes to
            // currentSpeedText and speedSeekBar without checks.
            loadSpeedSetting();
        } else {
            mmResetTextView.setVisibility(View.GONE);
            resetLayout.setVisibility(View.VISIBLE);
        }

        volumeTabText = (TextView) findViewById(R.id.volume_view_textview);
        currentPresetText = (TextView) findViewById(R.id.current_preset_textview);

        setupAds();

        // Starts on the equalizer tab: a white background marks the active tab, and the inactive
        // one gets the selector drawable; onClick swaps these the same way.
        equalizerTabText.setBackgroundColor(Color.WHITE);
        equalizerLayout.setVisibility(View.VISIBLE);
        volumeLayout.setVisibility(View.GONE);
        volumeTabText.setBackgroundResource(R.drawable.custom_layout_selector);
        // Needs currentPresetText, assigned just above, because it writes the working preset's
        // name into it.
        loadSavedPreset();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        AppUtils.logInfo("Current Volume : " + currentVolume);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        virtualizerSeekBar = (SeekBar) findViewById(R.id.virtualizer_seekbar);
        bassSeekBar = (SeekBar) findViewById(R.id.bass_seekbar);
        // Scales the music-stream volume onto the bar at 6.67 per step: 15 gives round(100.05) =
        // 100 and 7 gives round(46.69) = 47. onProgressChanged divides by 6.66 to go back.
        int vol = (int) Math.round(currentVolume * 6.67);
        // Set before the listener is attached on the next line, so restoring the bar's position
        // does not call setStreamVolume again.
        volumeSeekBar.setProgress(vol);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        virtualizerSeekBar.setOnSeekBarChangeListener(this);

        try {
            // Attached to the player's session when one exists; otherwise created on session 0 and
            // enabled here. On failure the toast is shown and the bar disabled, leaving the field
            // null.
            if (MusicService.getMediaPlayer() != null) {
                virtualizer = new Virtualizer(0, MusicService.getMediaPlayer().getAudioSessionId());
            } else {
                virtualizer = new Virtualizer(0, 0);
                virtualizer.setEnabled(true);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Device not support virtualizer", Toast.LENGTH_LONG).show();
            virtualizerSeekBar.setEnabled(false);
        }

        // Writes back the platform's current rounded strength, then restores the saved bar
        // position. The listener is already attached, so if the position changes,
        // onProgressChanged sets the strength and saves the preference again.
        if (virtualizer != null && virtualizer.getStrengthSupported()) {
            int round = virtualizer.getRoundedStrength();
            virtualizer.setStrength((short) round);
            int virtualizerProgress = AppUtils.getVirtualizer(getApplicationContext());
            virtualizerSeekBar.setProgress(virtualizerProgress);
        }

        // The listener is attached before the effect is created, so the restore at the end of this
        // block goes through onProgressChanged when the position changes.
        bassSeekBar.setOnSeekBarChangeListener(this);
        try {
            if (MusicService.getMediaPlayer() != null) {
                bassBoost = new BassBoost(0, MusicService.getMediaPlayer().getAudioSessionId());
            } else {
                bassBoost = new BassBoost(0, 0);
                bassBoost.setEnabled(true);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Device not support Bass", Toast.LENGTH_LONG).show();
            bassSeekBar.setEnabled(false);
        }

        // Same pattern as the virtualizer: the current rounded strength is written back, then the
        // saved bass progress is restored on the bar.
        if (bassBoost != null && bassBoost.getStrengthSupported()) {
            int round = bassBoost.getRoundedStrength();
            bassBoost.setStrength((short) round);
            int bassBoostProgress = AppUtils.getBassBoost(getApplicationContext());
            bassSeekBar.setProgress(bassBoostProgress);
        }

        // Saved reverb number, 0 to 6, matching the reverbViews order used by selectReverb.
        int reverb = AppUtils.getReverb(getApplicationContext());
        // With a player, the reverb is attached as an auxiliary effect and the send level is set
        // to 1.0, full level, so the player's output feeds it. Without a player, it is only given
        // the preset and enabled.
        if (MusicService.getMediaPlayer() != null) {
            presetReverb = new PresetReverb(1, 0);
            MusicService.getMediaPlayer().attachAuxEffect(presetReverb.getId());
            presetReverb.setPreset((short) reverb);
            MusicService.getMediaPlayer().setAuxEffectSendLevel(1.0f);
        } else {
            presetReverb = new PresetReverb(1, 0);
            presetReverb.setPreset((short) reverb);
            presetReverb.setEnabled(true);
        }

        // The add order below is what makes list index equal the reverb preset number; reordering
        // it would highlight the wrong choice in selectReverb.
        reverbViews = new ArrayList<>();

        TextView noneTextView = (TextView) findViewById(R.id.none_textview);
        TextView smallRoomTextView = (TextView) findViewById(R.id.small_room_textview);
        TextView mediumRoomTextView = (TextView) findViewById(R.id.medium_room_textview);
        TextView largeRoomTextView = (TextView) findViewById(R.id.large_room_textview);
        TextView mediumHallTextView = (TextView) findViewById(R.id.medium_hall_textview);
        TextView largeHallTextView = (TextView) findViewById(R.id.large_hall_textview);
        TextView plateTextView = (TextView) findViewById(R.id.plate_textview);

        reverbViews.add(noneTextView);
        reverbViews.add(smallRoomTextView);
        reverbViews.add(mediumRoomTextView);
        reverbViews.add(largeRoomTextView);
        reverbViews.add(mediumHallTextView);
        reverbViews.add(largeHallTextView);
        reverbViews.add(plateTextView);

        // Highlights the restored choice and applies it to presetReverb again; this also saves the
        // same value back to preferences.
        selectReverb(reverb);
    }

    /**
     * onResume runs after onCreate, so the first loadSavedPreset uses whatever list
     * MainApplication already holds. This reload fills the list when it is null or empty before
     * the preset dialogs read it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<EqualizerPreset> equalizerPresets = MainApplication.getEqualizerPresets();
        if (equalizerPresets != null) {
            if (equalizerPresets.size() == 0) {
                MainApplication.loadEqualizerPresets(getApplicationContext());
            }
        } else {
            MainApplication.loadEqualizerPresets(getApplicationContext());
        }
    }

    /**
     * The banner stays hidden until a load succeeds, and it is hidden again when a load fails.
     */
    private void setupAds() {
        MobileAds.initialize(this, getResources().getString(R.string.interstitial_key));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        final AdView adView = (AdView) findViewById(R.id.ad_view);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * fromUser is not checked, so progress changes made in code run the same path as drags. Each
     * branch applies its effect immediately; persistence for band and speed bars happens in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == seekBar50Hz) {
            AppUtils.logInfo("onProgressChanged m50HzSB");
            // getBand takes milliHertz (50000 = 50 Hz) and returns the index of the band whose
            // range contains that frequency.
            short fiftyHertzBand = equalizer.getBand(50000);
            // This piecewise mapping equals progress*100-1500 millibels. For example, 15 gives 0,
            // 0 gives -1500, 7 gives -(8*100) = -800, and 20 gives (20-15)*100 = 500.
            if (progress == 15) {
                equalizer.setBandLevel(fiftyHertzBand, (short) 0);
            } else if (progress < 15) {
                if (progress == 0) {
                    equalizer.setBandLevel(fiftyHertzBand, (short) -1500);
                } else {
                    short v = (short) ((15 - progress) * 100);
                    equalizer.setBandLevel(fiftyHertzBand, (short) (-v));
                }
            } else if (progress > 15) {
                short v = (short) ((progress - 15) * 100);
                equalizer.setBandLevel(fiftyHertzBand, v);
            }

            // Recomputes the same level with the single formula, only for the log; it is not sent
            // to the equalizer.
            short value = (short) ((progress * 100) - 1500);
            AppUtils.logInfo("fiftyHertzBand : " + value);

        } else if (seekBar == seekBar130Hz) {
            AppUtils.logInfo("onProgressChanged m130HzSB");
            // Same mapping as the 50 Hz branch, for the band that contains 130000 milliHertz.
            short hundredThirtyHertzBand = equalizer.getBand(130000);
            if (progress == 15) {
                equalizer.setBandLevel(hundredThirtyHertzBand, (short) 0);
            } else if (progress < 15) {
                if (progress == 0) {
                    equalizer.setBandLevel(hundredThirtyHertzBand, (short) -1500);
                } else {
                    short v = (short) ((15 - progress) * 100);
                    equalizer.setBandLevel(hundredThirtyHertzBand, (short) (-v));
                }
            } else if (progress > 15) {
                short v = (short) ((progress - 15) * 100);
                equalizer.setBandLevel(hundredThirtyHertzBand, v);
            }

            short value = (short) ((progress * 100) - 1500);
            AppUtils.logInfo("hundredThirtyHertzBand : " + value);

        } else if (seekBar == seekBar320Hz) {
            AppUtils.logInfo("onProgressChanged m320HzSB");
            // Same mapping again; each branch differs only in the frequency handed to getBand.
            short threeHundredTwentyHertzBand = equalizer.getBand(320000);
            if (progress == 15) {
                equalizer.setBandLevel(threeHundredTwentyHertzBand, (short) 0);
            } else if (progress < 15) {
                if (progress == 0) {
                    equalizer.setBandLevel(threeHundredTwentyHertzBand, (short) -1500);
                } else {
                    short v = (short) ((15 - progress) * 100);
                    equalizer.setBandLevel(threeHundredTwentyHertzBand, (short) (-v));
                }
            } else if (progress > 15) {
                short v = (short) ((progress - 15) * 100);
                equalizer.setBandLevel(threeHundredTwentyHertzBand, v);
            }

            short value = (short) ((progress * 100) - 1500);
            AppUtils.logInfo("threeHundredTwentyHertzBand : " + value);

        } else if (seekBar == seekBar800Hz) {
            AppUtils.logInfo("onProgressChanged m800HzSB");
            short eightHundredHertzBand = equalizer.getBand(800000);
            if (progress == 15) {
                equalizer.setBandLevel(eightHundredHertzBand, (short) 0);
            } else if (progress < 15) {
                if (progress == 0) {
                    equalizer.setBandLevel(eightHundredHertzBand, (short) -1500);
                } else {
                    short v = (short) ((15 - progress) * 100);
                    equalizer.setBandLevel(eightHundredHertzBand, (short) (-v));
                }
            } else if (progress > 15) {
                short v = (short) ((progress - 15) * 100);
                equalizer.setBandLevel(eightHundredHertzBand, v);
            }

            short value = (short) ((progress * 100) - 1500);
            AppUtils.logInfo("eightHundredHertzBand : " + value);

        } else if (seekBar == seekBar2kHz) {
            AppUtils.logInfo("onProgressChanged m2KhzSB");
            // 2000000 milliHertz is 2 kHz.
            short twoKiloHertzBand = equalizer.getBand(2000000);
            if (progress == 15) {
                equalizer.setBandLevel(twoKiloHertzBand, (short) 0);
            } else if (progress < 15) {
                if (progress == 0) {
                    equalizer.setBandLevel(twoKiloHertzBand, (short) -1500);
                } else {
                    short v = (short) ((15 - progress) * 100);
                    equalizer.setBandLevel(twoKiloHertzBand, (short) (-v));
                }
            } else if (progress > 15) {
                short v = (short) ((progress - 15) * 100);
                equalizer.setBandLevel(twoKiloHertzBand, v);
            }

            short value = (short) ((progress * 100) - 1500);
            AppUtils.logInfo("twoKiloHertzBand : " + value);

        } else if (seekBar == seekBar5kHz) {
            AppUtils.logInfo("onProgressChanged m5KhzSB");
            short fiveKiloHertzBand = equalizer.getBand(5000000);
            if (progress == 15) {
                equalizer.setBandLevel(fiveKiloHertzBand, (short) 0);
            } else if (progress < 15) {
                if (progress == 0) {
                    equalizer.setBandLevel(fiveKiloHertzBand, (short) -1500);
                } else {
                    short v = (short) ((15 - progress) * 100);
                    equalizer.setBandLevel(fiveKiloHertzBand, (short) (-v));
                }
            } else if (progress > 15) {
                short v = (short) ((progress - 15) * 100);
                equalizer.setBandLevel(fiveKiloHertzBand, v);
            }

            short value = (short) ((progress * 100) - 1500);
            AppUtils.logInfo("fiveKiloHertzBand : " + value);

        } else if (seekBar == seekBar125kHz) {
            AppUtils.logInfo("onProgressChanged m125KhzSB");
            // Looked up at 9000000 milliHertz, 9 kHz; applyPreset uses the same frequency for this
            // bar, so both paths drive the same band.
            short twelvePointFiveKiloHertzBand = equalizer.getBand(9000000);
            if (progress == 15) {
                equalizer.setBandLevel(twelvePointFiveKiloHertzBand, (short) 0);
            } else if (progress < 15) {
                if (progress == 0) {
                    equalizer.setBandLevel(twelvePointFiveKiloHertzBand, (short) -1500);
                } else {
                    short v = (short) ((15 - progress) * 100);
                    equalizer.setBandLevel(twelvePointFiveKiloHertzBand, (short) (-v));
                }
            } else if (progress > 15) {
                short v = (short) ((progress - 15) * 100);
                equalizer.setBandLevel(twelvePointFiveKiloHertzBand, v);
            }

            short value = (short) ((progress * 100) - 1500);
            AppUtils.logInfo("twelvePointFiveKiloHertzBand : " + value);

        } else if (seekBar == volumeSeekBar) {
            AppUtils.logInfo("onProgressChanged mVolumeSB");

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Reverses the onCreate scaling: 100/6.66 = 15.02 rounds to 15, and 47/6.66 = 7.06
            // rounds to 7. The cap keeps the result at 15 or below. Flags of 0 request no system
            // volume UI and no sound.
            int volume = (int) Math.round(progress / 6.66);
            if (volume > 15) {
                volume = 15;
            }
            AppUtils.logInfo("Volume In Number : " + volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        } else if (seekBar == virtualizerSeekBar) {
            AppUtils.logInfo("onProgressChanged mVirtualizerSB");
            // The progress is used directly as the strength and saved as the virtualizer
            // preference on every step, not only on release.
            virtualizer.setStrength((short) progress);
            AppUtils.savePreference("equalizer_virtualizer", progress, getApplicationContext());

        } else if (seekBar == bassSeekBar) {
            AppUtils.logInfo("onProgressChanged mBassSB");
            // Same as the virtualizer: the progress is used directly as the strength and saved on
            // every step.
            bassBoost.setStrength((short) progress);
            AppUtils.savePreference("bass_boost", progress, getApplicationContext());

        } else if (seekBar == speedSeekBar) {
            AppUtils.logInfo("onProgressChanged mSpeedSB");
            // The label updates on every step. The speed is applied only while the player is
            // playing; otherwise only the label changes, and the progress is saved on release.
            float speed = progressToSpeed(progress);
            String speedText = String.format("%.2f", speed);
            currentSpeedText.setText(getString(R.string.current_speed, speedText));
            if (MusicService.getMediaPlayer() != null && MusicService.getMediaPlayer().isPlaying()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MusicService.getMediaPlayer().setPlaybackParams(MusicService.getMediaPlayer().getPlaybackParams().setSpeed(speed));
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The speed is persisted once on release rather than on every intermediate step of a drag.
        if (seekBar == speedSeekBar) {
            AppUtils.savePreference("song_speed", seekBar.getProgress(), getApplicationContext());

        } else if (seekBar != virtualizerSeekBar && seekBar != volumeSeekBar && seekBar != bassSeekBar
                && seekBar != speedSeekBar) {
            // Only band bars reach this branch. A manual change no longer matches a named preset,
            // so the label is cleared and the working setting is stored with preset 1 and an empty
            // name.
            currentPresetText.setText("");

            int fiftyHertzProgress = seekBar50Hz.getProgress();
            int hundredThirtyHertzProgress = seekBar130Hz.getProgress();
            int threeHundredTwentyHertzProgress = seekBar320Hz.getProgress();
            int eightHundredHertzProgress = seekBar800Hz.getProgress();
            int twoKHertzProgress = seekBar2kHz.getProgress();
            int fiveKHertzProgress = seekBar5kHz.getProgress();
            int twelvePointFiveKHertzProgress = seekBar125kHz.getProgress();
            AppUtils.logInfo("Progress : " + fiftyHertzProgress + "," +
                    hundredThirtyHertzProgress + "," +
                    threeHundredTwentyHertzProgress + "," +
                    eightHundredHertzProgress + "," +
                    twoKHertzProgress + "," +
                    fiveKHertzProgress + "," +
                    twelvePointFiveKHertzProgress);

            // The seven raw bar positions are stored, not millibels. A positive id from
            // updateEqualizerEffects means the write succeeded; only then is entry 0 of the
            // in-memory list updated to match.
            EqualizerPreset equalizerPreset = new EqualizerPreset(1, (short) 1, "", fiftyHertzProgress, hundredThirtyHertzProgress, threeHundredTwentyHertzProgress,
                    eightHundredHertzProgress, twoKHertzProgress, fiveKHertzProgress, twelvePointFiveKHertzProgress);
            long effectsId = PlayerDatabaseUtils.updateEqualizerEffects(equalizerPreset, getApplicationContext());
            if (effectsId > 0) {
                List<EqualizerPreset> equalizerPresetList = MainApplication.getEqualizerPresets();
                if (equalizerPresetList != null && equalizerPresetList.size() > 0) {
                    EqualizerPreset workingPreset = equalizerPresetList.get(0);
                    workingPreset.setPresetName("");
                    workingPreset.setPreset((short) 1);
                    workingPreset.setEffect50Hz(fiftyHertzProgress);
                    workingPreset.setEffect130Hz(hundredThirtyHertzProgress);
                    workingPreset.setEffect320Hz(threeHundredTwentyHertzProgress);
                    workingPreset.setEffect800Hz(eightHundredHertzProgress);
                    workingPreset.setEffect2K(twoKHertzProgress);
                    workingPreset.setEffect5K(fiveKHertzProgress);
                    workingPreset.setEffect125K(twelvePointFiveKHertzProgress);
                }
            }
        }
    }

    // Maps speed seek bar progress to a playback speed starting at 0.5x
    public float progressToSpeed(int progress) {
        // Linear at 0.015 per step: 0 gives 0.50, 50 gives 1.25 and 100 gives 2.00.
        return (progress * 0.015f) + 0.5f;
    }

    /**
     * Only valid on M and above, where currentSpeedText and speedSeekBar are assigned. The label
     * is set first; moving the bar can then reapply the speed through onProgressChanged while the
     * player is playing.
     */
    public void loadSpeedSetting() {
        int progress = AppUtils.getSongSpeed(getApplicationContext());
        AppUtils.logInfo("getProgressSpeedValue : " + progress);
        float speed = progressToSpeed(progress);
        String speedText = String.format("%.2f", speed);
        currentSpeedText.setText(getString(R.string.current_speed, speedText));
        speedSeekBar.setProgress(progress);
    }

    /**
     * Dispatches by view id: the two tab headers swap which panel is visible, the reverb ids map
     * to preset numbers 0 to 6 in reverbViews order, and the last ids open the preset, save and
     * reset dialogs.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.equlizer_textview_linearlayout:
                equalizerTabText.setBackgroundColor(Color.WHITE);
                equalizerLayout.setVisibility(View.VISIBLE);
                volumeTabText.setBackgroundResource(R.drawable.custom_layout_selector);
                volumeLayout.setVisibility(View.GONE);
                break;

            case R.id.volume_textview_linearlayout:
                equalizerTabText.setBackgroundResource(R.drawable.custom_layout_selector);
                equalizerLayout.setVisibility(View.GONE);
                volumeTabText.setBackgroundColor(Color.WHITE);
                volumeLayout.setVisibility(View.VISIBLE);
                break;

            // The numbers passed here must match the index of the same view in reverbViews.
            case R.id.none_textview:
                selectReverb(0);
                break;

            case R.id.small_room_textview:
                selectReverb(1);
                break;

            case R.id.medium_room_textview:
                selectReverb(2);
                break;

            case R.id.large_room_textview:
                selectReverb(3);
                break;

            case R.id.medium_hall_textview:
                selectReverb(4);
                break;

            case R.id.large_hall_textview:
                selectReverb(5);
                break;

            case R.id.plate_textview:
                selectReverb(6);
                break;

            case R.id.preset_textview:
                showPresetDialog();
                break;

            case R.id.save_textview:
                showSavePresetDialog();
                break;

            case R.id.reset_textview:
                showResetDialog();
                break;

            // Both reset ids lead to the same dialog; which control is visible depends on the
            // Android version check in onCreate.
            case R.id.mm_reset_textview:
                showResetDialog();
                break;
        }
    }

    /**
     * Lists the named presets, skipping entry 0 because it is the working setting. Rows are added
     * in Default mode, so tapping one applies it and closes the dialog.
     */
    private void showPresetDialog() {
        final Dialog dialog = new Dialog(EqualizerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_equalizer_preset_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.equalizer_linearlayout);

        List<EqualizerPreset> equalizerPresets = MainApplication.getEqualizerPresets();
        if (equalizerPresets != null) {
            // An empty list triggers a load; the loop below keeps using the list reference read
            // above.
            if (equalizerPresets.size() == 0) {
                MainApplication.loadEqualizerPresets(getApplicationContext());
            }
            for (int i = 0; i < equalizerPresets.size(); i++) {
                if (i > 0) {
                    EqualizerPreset equalizerPreset = equalizerPresets.get(i);
                    addPresetRow(equalizerPreset, linearLayout, dialog, "Default");
                }
            }
        }

        LinearLayout closeLinearLayout = (LinearLayout) dialog.findViewById(R.id.close_linearlayout);
        closeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds one tappable row and appends it to the given list. saveMode decides what a tap does:
     * Default applies the preset, and any other value saves into it.
     */
    private void addPresetRow(EqualizerPreset equalizerPreset, final LinearLayout linearLayout, final Dialog dialog, final String saveMode) {
        LinearLayout row = (LinearLayout) View.inflate(EqualizerActivity.this, R.layout.custom_equalizer_preset_row, null);
        TextView rowTextView = (TextView) row.findViewById(R.id.title_textview);
        // A null preset stands for the add-new row and shows the add_new_preset label instead of a
        // name.
        if (equalizerPreset == null) {
            rowTextView.setText(getString(R.string.add_new_preset));
            rowTextView.setTextColor(Color.parseColor("#ff3d00"));
        } else {
            rowTextView.setText(equalizerPreset.getPresetName());
        }
        rowTextView.setTextSize(20);
        rowTextView.setTextColor(Color.BLACK);
        // The tag carries the preset, null included, to the click handler below.
        row.setTag(equalizerPreset);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list dialog is dismissed before acting, so any follow-up dialog opens on its
                // own.
                dialog.dismiss();
                EqualizerPreset preset = (EqualizerPreset) view.getTag();
                // In Default mode the preset is applied and its name shown. In save mode a null
                // tag opens the name prompt, and a real preset asks for confirmation before
                // overwriting it.
                if (saveMode.equalsIgnoreCase("Default")) {
                    applyPreset(preset);
                    currentPresetText.setText(preset.getPresetName());
                } else {
                    if (preset == null) {
                        showNewPresetDialog(linearLayout, dialog);
                    } else {
                        showOverwriteDialog(preset);
                    }
                }
            }
        });
        linearLayout.addView(row);
    }

    /**
     * Does nothing for a null preset; otherwise asks whether to overwrite the chosen preset.
     */
    private void showOverwriteDialog(final EqualizerPreset preset) {
        if (preset != null) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_option_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message_textview);
            alertMessage.setText(getResources().getString(R.string.preset_overwite, preset.getPresetName()));
            Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
            Button noButton = (Button) dialog.findViewById(R.id.no_button);

            //Click No Button
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Click Yes Button
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // copyFirstPresetTo is given the chosen preset. A positive row id counts as
                    // success, after which the working entry takes the chosen preset's name, so
                    // the label and entry 0 both show it.
                    long rowId = PlayerDatabaseUtils.copyFirstPresetTo(preset, getApplicationContext());
                    if (rowId > 0) {
                        if (MainApplication.getEqualizerPresets() != null && MainApplication.getEqualizerPresets().size() > 0) {
                            EqualizerPreset equalizerPreset = MainApplication.getEqualizerPresets().get(0);
                            equalizerPreset.setPresetName(preset.getPresetName());
                        }
                        currentPresetText.setText(preset.getPresetName());
                        showMessageDialog(getString(R.string.preset_overwritten_successfully));
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation before returning every band to flat.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_option_alert_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message_textview);
        alertMessage.setText(getResources().getString(R.string.reset_equalizer));
        Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
        Button noButton = (Button) dialog.findViewById(R.id.no_button);

        //Click no Button
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //Click yes Button
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                currentPresetText.setText("");
                // All seven positions at 15 give 15*100-1500 = 0 mB each, a flat curve. Preset
                // number 3 goes to usePreset first and is then overridden band by band in
                // applyPreset. The empty name keeps the label blank.
                EqualizerPreset equalizerPreset = new EqualizerPreset(1, (short) 3, "", 15, 15, 15, 15, 15, 15, 15);
                applyPreset(equalizerPreset);
            }
        });
    }

    /**
     * A single OK button closes the dialog; it is shown only after its text and handler are set.
     */
    private void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(EqualizerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView alertMessageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        alertMessageTextView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * usePreset runs first because it sets all band levels itself; the setBandLevel calls that
     * follow then decide the final levels. For example, an effect of 20 gives 20*100-1500 = 500
     * mB. The preset must not be null.
     */
    private void applyPreset(EqualizerPreset preset) {
        equalizer.usePreset(preset.getPreset());
        short fiftyHertzBand = equalizer.getBand(50000);
        equalizer.setBandLevel(fiftyHertzBand, (short) ((preset.getEffect50Hz() * 100) - 1500));
        short hundredThirtyHertzBand = equalizer.getBand(130000);
        equalizer.setBandLevel(hundredThirtyHertzBand, (short) ((preset.getEffect130Hz() * 100) - 1500));
        short threeHundredTwentyHertzBand = equalizer.getBand(320000);
        equalizer.setBandLevel(threeHundredTwentyHertzBand, (short) ((preset.getEffect320Hz() * 100) - 1500));
        short eightHundredHertzBand = equalizer.getBand(800000);
        equalizer.setBandLevel(eightHundredHertzBand, (short) ((preset.getEffect800Hz() * 100) - 1500));
        short twoKiloHertzBand = equalizer.getBand(2000000);
        equalizer.setBandLevel(twoKiloHertzBand, (short) ((preset.getEffect2K() * 100) - 1500));
        short fiveKiloHertzBand = equalizer.getBand(5000000);
        equalizer.setBandLevel(fiveKiloHertzBand, (short) ((preset.getEffect5K() * 100) - 1500));
        short twelvePointFiveKiloHertzBand = equalizer.getBand(9000000);
        equalizer.setBandLevel(twelvePointFiveKiloHertzBand, (short) ((preset.getEffect125K() * 100) - 1500));

        // The bars are moved to the stored positions to match the levels just set.
        seekBar50Hz.setProgress(preset.getEffect50Hz());
        seekBar50Hz.updateThumb();
        seekBar130Hz.setProgress(preset.getEffect130Hz());
        seekBar130Hz.updateThumb();
        seekBar320Hz.setProgress(preset.getEffect320Hz());
        seekBar320Hz.updateThumb();
        seekBar800Hz.setProgress(preset.getEffect800Hz());
        seekBar800Hz.updateThumb();
        seekBar2kHz.setProgress(preset.getEffect2K());
        seekBar2kHz.updateThumb();
        seekBar5kHz.setProgress(preset.getEffect5K());
        seekBar5kHz.updateThumb();
        seekBar125kHz.setProgress(preset.getEffect125K());
        seekBar125kHz.updateThumb();

        // A positive row id means the preset was stored; only then is entry 0, the working
        // setting, overwritten field by field in memory.
        long rowId = PlayerDatabaseUtils.updateEqualizerPreset(preset, getApplicationContext());
        if (rowId > 0) {
            List<EqualizerPreset> equalizerPresets = MainApplication.getEqualizerPresets();
            if (equalizerPresets != null && equalizerPresets.size() > 0) {
                EqualizerPreset workingPreset = equalizerPresets.get(0);
                if (workingPreset != null) {
                    workingPreset.setPresetName(preset.getPresetName());
                    workingPreset.setPreset(preset.getPreset());
                    workingPreset.setEffect50Hz(preset.getEffect50Hz());
                    workingPreset.setEffect130Hz(preset.getEffect130Hz());
                    workingPreset.setEffect320Hz(preset.getEffect320Hz());
                    workingPreset.setEffect800Hz(preset.getEffect800Hz());
                    workingPreset.setEffect2K(preset.getEffect2K());
                    workingPreset.setEffect5K(preset.getEffect5K());
                    workingPreset.setEffect125K(preset.getEffect125K());
                }
            }
        }
    }

    /**
     * Restores entry 0, the working setting, into the label and the band bars. The level values
     * are computed only for logging.
     */
    private void loadSavedPreset() {
        List<EqualizerPreset> equalizerPresets = MainApplication.getEqualizerPresets();
        AppUtils.logInfo("Equalizer Model List size : " + equalizerPresets.size());
        if (equalizerPresets != null && equalizerPresets.size() > 0) {
            EqualizerPreset equalizerPreset = equalizerPresets.get(0);
            currentPresetText.setText(equalizerPreset.getPresetName());
            AppUtils.logInfo("===============================================================================");

            short fiftyHertzLevel = (short) ((equalizerPreset.getEffect50Hz() * 100) - 1500);
            AppUtils.logInfo("fiftyHertzLevel : " + fiftyHertzLevel);
            short hundredThirtyHertzLevel = (short) ((equalizerPreset.getEffect130Hz() * 100) - 1500);
            AppUtils.logInfo("hundredThirtyHertzLevel : " + hundredThirtyHertzLevel);
            short threeHundredTwentyHertzLevel = (short) ((equalizerPreset.getEffect320Hz() * 100) - 1500);
            AppUtils.logInfo("threeHundredTwentyHertzLevel : " + threeHundredTwentyHertzLevel);
            short eightHundredHertzLevel = (short) ((equalizerPreset.getEffect800Hz() * 100) - 1500);
            AppUtils.logInfo("eightHundredHertzLevel : " + eightHundredHertzLevel);
            short twoKiloHertzLevel = (short) ((equalizerPreset.getEffect2K() * 100) - 1500);
            AppUtils.logInfo("twoKiloHertzLevel : " + twoKiloHertzLevel);
            short fiveKiloHertzLevel = (short) ((equalizerPreset.getEffect5K() * 100) - 1500);
            AppUtils.logInfo("fiveKiloHertzLevel : " + fiveKiloHertzLevel);
            short twelvePointFiveKiloHertzLevel = (short) ((equalizerPreset.getEffect125K() * 100) - 1500);
            AppUtils.logInfo("twelvePointFiveKiloHertzLevel : " + twelvePointFiveKiloHertzLevel);

            AppUtils.logInfo("===============================================================================");

            // Only the bars are moved here; the equalizer itself is not called directly in this
            // method.
            seekBar50Hz.setProgress(equalizerPreset.getEffect50Hz());
            seekBar50Hz.updateThumb();
            seekBar130Hz.setProgress(equalizerPreset.getEffect130Hz());
            seekBar130Hz.updateThumb();
            seekBar320Hz.setProgress(equalizerPreset.getEffect320Hz());
            seekBar320Hz.updateThumb();
            seekBar800Hz.setProgress(equalizerPreset.getEffect800Hz());
            seekBar800Hz.updateThumb();
            seekBar2kHz.setProgress(equalizerPreset.getEffect2K());
            seekBar2kHz.updateThumb();
            seekBar5kHz.setProgress(equalizerPreset.getEffect5K());
            seekBar5kHz.updateThumb();
            seekBar125kHz.setProgress(equalizerPreset.getEffect125K());
            seekBar125kHz.updateThumb();
        }
    }

    /**
     * The first row is the add-new row, with a null preset, followed by each named preset from
     * index 1. Every row uses Save mode, so a tap either prompts for a name or asks to overwrite.
     */
    private void showSavePresetDialog() {
        final Dialog dialog = new Dialog(EqualizerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_equalizer_preset_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.equalizer_linearlayout);
        addPresetRow(null, linearLayout, dialog, "Save");
        List<EqualizerPreset> equalizerPresets = MainApplication.getEqualizerPresets();
        if (equalizerPresets != null) {
            for (int i = 0; i < equalizerPresets.size(); i++) {
                if (i > 0) {
                    EqualizerPreset equalizerPreset = equalizerPresets.get(i);
                    addPresetRow(equalizerPreset, linearLayout, dialog, "Save");
                }
            }
        }
        LinearLayout closeLinearLayout = (LinearLayout) dialog.findViewById(R.id.close_linearlayout);
        closeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * dialogTop is the save-preset dialog; its list gets a row for the new preset once the insert
     * succeeds.
     */
    private void showNewPresetDialog(final LinearLayout linearLayout, final Dialog dialogTop) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView titleTV = (TextView) dialog.findViewById(R.id.title_textview);
        titleTV.setText(getString(R.string.new_preset));
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.folder_name_edittext);
        Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

        //click cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //click save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is used as typed; nothing in this handler checks it.
                String presetName = nameEditText.getText().toString();
                List<EqualizerPreset> equalizerPresets = MainApplication.getEqualizerPresets();
                if (equalizerPresets != null && equalizerPresets.size() > 0) {
                    EqualizerPreset equalizerPreset = equalizerPresets.get(0);
                    // An id of -1 marks a new record. The working preset's preset number and seven
                    // band positions are copied under the typed name.
                    EqualizerPreset newPreset = new EqualizerPreset(-1, equalizerPreset.getPreset(), presetName, equalizerPreset.getEffect50Hz(),
                            equalizerPreset.getEffect130Hz(), equalizerPreset.getEffect320Hz(), equalizerPreset.getEffect800Hz(), equalizerPreset.getEffect2K(),
                            equalizerPreset.getEffect5K(), equalizerPreset.getEffect125K());
                    long rowId = PlayerDatabaseUtils.insertEqualizerPreset(newPreset, getApplicationContext());
                    // Only after a positive row id does the prompt close, the working entry take
                    // the new name, the label update, and a Default-mode row get appended to the
                    // save list, so tapping that row applies the new preset.
                    if (rowId > 0) {
                        dialog.dismiss();
                        newPreset.setPresetName(presetName);
                        equalizerPreset.setPresetName(presetName);
                        showMessageDialog(getString(R.string.preset_added_successfully));
                        currentPresetText.setText(presetName);
                        addPresetRow(newPreset, linearLayout, dialogTop, "Default");
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Saves the choice, applies it to presetReverb, and restyles every reverb view so exactly the
     * one at index preset looks selected.
     */
    private void selectReverb(int preset) {
        AppUtils.savePreference("equalizer_reverb", preset, getApplicationContext());
        if (equalizer != null) {
            // presetReverb is always assigned in onCreate before the first call here, so the
            // preset can be applied inside this check.
            presetReverb.setPreset((short) preset);
        }
        if (reverbViews != null) {
            for (int i = 0; i < reverbViews.size(); i++) {
                TextView textView = reverbViews.get(i);
                // The selected view gets the filled drawable and black text; all others get the
                // border drawable and white text. A preset outside 0 to 6 leaves every view
                // unselected.
                if (i == preset) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.equalizer_selected_reverb);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        textView.setBackground(drawable);
                    } else {
                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.equalizer_selected_reverb));
                    }
                    textView.setTextColor(Color.BLACK);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.equalizer_reverb_border);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        textView.setBackground(drawable);
                    } else {
                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.equalizer_reverb_border));
                    }
                    textView.setTextColor(Color.WHITE);
                }
            }
        }
    }
}
