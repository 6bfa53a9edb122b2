package mp3player.music.audioplayer.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mp3player.music.audioplayer.player.AudioPlayerActivity;
import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.EqualizerPreset;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.receiver.NotificationBroadcast;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

/**
 * Plays MainApplication.songList[currentSongIndex]. Every start plays the current song (unless it
 * is already playing and no new one was asked for); while running, the handlers it puts in
 * MainApplication change the song or play/pause, and it posts progress to progressHandler.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
		AudioManager.OnAudioFocusChangeListener {

	public enum PauseReason { PAUSE_BY_SYSTEM, PAUSE_BY_USER }

	// PAUSE_BY_SYSTEM while playing and after pauses the service makes itself; callers set
	// PAUSE_BY_USER, and the headset and SMS receivers resume only from PAUSE_BY_SYSTEM.
	public static PauseReason pauseReason = PauseReason.PAUSE_BY_SYSTEM;

	private static final int NOTIFICATION_ID = 1;
	/**
	 * Static so screens reach the player through getMediaPlayer without binding to the service.
	 */
	private static MediaPlayer mediaPlayer;
	private static Equalizer equalizer;
	/**
	 * True only after a successful prepare; the calls it guards fail on a player that was reset or
	 * never prepared.
	 */
	private static boolean prepared;

	private final List<AudioEffect> effects = new ArrayList<AudioEffect>();
	private final Handler progressTimer = new Handler();
	private final Random random = new Random();
	private AudioManager audioManager;
	private NotificationManager notificationManager;
	private ComponentName mediaButtonReceiver;
	private Song currentSong;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			sendProgress();
			// Ticks stop while paused; update() starts them again.
			if (!MainApplication.isPaused)
				progressTimer.postDelayed(this, 1000);
		}
	};

	// Unplugging the headset pauses like a loss of audio focus.
	private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		}
	};

	/** The live player, or null when the service is not running. */
	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public static Equalizer getEqualizer() {
		return equalizer;
	}

	/** Seeks to progress out of seekBar.getMax(); does nothing without a prepared song. */
	public static void seekToProgress(int progress, SeekBar seekBar) {
		if (mediaPlayer != null && prepared) {
			// Done in long: progress 100 times a 30,000,000 ms duration would pass the int range.
			// Progress 50 of 100 on a 240,000 ms song seeks to 120,000.
			mediaPlayer.seekTo((int) ((long) progress * mediaPlayer.getDuration() / seekBar.getMax()));
		}
	}

	// The seek completes later; the screens get the new position then.
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		sendProgress();
	}

	// Integer[]{current ms, total ms, seek bar progress}; the seek bars have the default max of 100.
	private static void sendProgress() {
		if (MainApplication.progressHandler != null && mediaPlayer != null && prepared) {
			int current = mediaPlayer.getCurrentPosition();
			int total = mediaPlayer.getDuration();
			// 100L keeps the product in long; 60,000 of 240,000 ms gives 25. A zero duration gives
			// 0.
			Integer[] values = { current, total, total > 0 ? (int) (100L * current / total) : 0 };
			MainApplication.progressHandler.sendMessage(MainApplication.progressHandler.obtainMessage(0, values));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From Android O a notification needs a channel; creating an existing one again changes
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("music", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		createEffects(mediaPlayer.getAudioSessionId());

		MainApplication.songChangeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				playSong();
			}
		};
		MainApplication.playPauseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must equal the localized strings exactly; anything else is ignored.
				if (getString(R.string.play).equals(msg.obj)) {
					// Before any prepare, play loads and starts the current song.
					if (prepared)
						resume();
					else
						playSong();
				} else if (getString(R.string.pause).equals(msg.obj) && prepared) {
					pause();
				}
			}
		};

		registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		mediaButtonReceiver = new ComponentName(this, NotificationBroadcast.class);
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		// ClearDataService registers the headset and SMS receivers.
		startService(new Intent(this, ClearDataService.class));
	}

	/**
	 * The equalizer gets the working curve (entry 0 of the presets, progress 0..30 to
	 * progress*100-1500 mB); bass boost, virtualizer and reverb get the values AppUtils reads.
	 * Priority 0 lets EqualizerActivity's own instances on the same session take control.
	 */
	private void createEffects(int sessionId) {
		try {
			equalizer = new Equalizer(0, sessionId);
			effects.add(equalizer);
			BassBoost bassBoost = new BassBoost(0, sessionId);
			effects.add(bassBoost);
			bassBoost.setStrength((short) AppUtils.getBassBoost(this));
			Virtualizer virtualizer = new Virtualizer(0, sessionId);
			effects.add(virtualizer);
			virtualizer.setStrength((short) AppUtils.getVirtualizer(this));
			// Reverb is an auxiliary effect on the output mix, attached to the player by id.
			PresetReverb presetReverb = new PresetReverb(1, 0);
			effects.add(presetReverb);
			presetReverb.setPreset((short) AppUtils.getReverb(this));
			mediaPlayer.attachAuxEffect(presetReverb.getId());
			// Full send level, so the whole signal goes through the reverb.
			mediaPlayer.setAuxEffectSendLevel(1.0f);
			List<EqualizerPreset> presets = MainApplication.getEqualizerPresets();
			if (presets.size() > 0) {
				EqualizerPreset preset = presets.get(0);
				// Centre frequencies in milliHertz, the unit getBand takes: 50 Hz up to 9 kHz.
				int[] frequencies = { 50000, 130000, 320000, 800000, 2000000, 5000000, 9000000 };
				int[] levels = { preset.getEffect50Hz(), preset.getEffect130Hz(), preset.getEffect320Hz(), preset.getEffect800Hz(),
						preset.getEffect2K(), preset.getEffect5K(), preset.getEffect125K() };
				for (int i = 0; i < frequencies.length; i++) {
					equalizer.setBandLevel(equalizer.getBand(frequencies[i]), (short) (levels[i] * 100 - 1500));
				}
			}
		} catch (Exception e) {
			AppUtils.logInfo("MusicService.createEffects.Exception : " + e.getMessage());
		}
		// Outside the try, so effects made before a failure are still enabled.
		for (AudioEffect effect : effects) {
			effect.setEnabled(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (MainApplication.playImmediately || !prepared || !mediaPlayer.isPlaying()) {
			playSong();
		}
		// Not restarted by the system after its process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * Plays songList[currentSongIndex] from the start. An empty queue is taken from the saved one;
	 * with nothing to play the service stops. An index out of range becomes 0.
	 */
	private void playSong() {
		if (MainApplication.songList == null || MainApplication.songList.isEmpty()) {
			// A queue read back holds new Song objects; they equal the library's by id.
			List<Song> savedList = AppUtils.getSelectedList(this);
			if (savedList != null) {
				MainApplication.songList = savedList;
				MainApplication.currentSongIndex = AppUtils.getSelectedPosition(this);
			}
		}
		if (MainApplication.songList == null || MainApplication.songList.isEmpty()) {
			stopSelf();
			return;
		}
		if (MainApplication.currentSongIndex < 0 || MainApplication.currentSongIndex >= MainApplication.songList.size()) {
			MainApplication.currentSongIndex = 0;
		}
		currentSong = MainApplication.songList.get(MainApplication.currentSongIndex);
		// Cleared even when the prepare below fails.
		MainApplication.playImmediately = false;
		try {
			// Cleared before reset so progress and seeks leave the player alone until prepare
			// succeeds.
			prepared = false;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(currentSong.getPath());
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			prepared = true;
		} catch (Exception e) {
			// The song stays selected but paused; play tries it again.
			AppUtils.logInfo("MusicService.playSong.Exception : " + e.getMessage());
			MainApplication.isPaused = true;
			update();
			return;
		}
		MainApplication.currentSongId = (int) currentSong.getId();
		// Saved only after a successful prepare, so a later start resumes this song.
		AppUtils.savePreference("selected_list", MainApplication.songList, this);
		AppUtils.savePreference("selected_position", MainApplication.currentSongIndex, this);
		PlayerDatabaseUtils.insertRecentPlaySong(currentSong, this);
		resume();
	}

	private void resume() {
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mediaPlayer.start();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Saved speed progress as EqualizerActivity maps it: 33 gives 0.995.
			mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(AppUtils.getSongSpeed(this) * 0.015f + 0.5f));
		}
		MainApplication.isPaused = false;
		// Any resume makes the next pause a system one unless a caller sets PAUSE_BY_USER.
		pauseReason = PauseReason.PAUSE_BY_SYSTEM;
		update();
	}

	private void pause() {
		mediaPlayer.pause();
		MainApplication.isPaused = true;
		update();
	}

	/** Refreshes the notification, the screens and the progress ticks after a state change. */
	private void update() {
		boolean paused = MainApplication.isPaused;
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, "music")
				: new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(currentSong.getTitle())
				.setContentText(currentSong.getArtist())
				.setContentIntent(action("image"))
				.addAction(android.R.drawable.ic_media_previous, getString(R.string.previous), action("previous"))
				.addAction(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
						getString(paused ? R.string.play : R.string.pause), action(paused ? "play" : "pause"))
				.addAction(android.R.drawable.ic_media_next, getString(R.string.next), action("next"))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.close), action("delete"));
		if (paused) {
			// stopForeground(false) keeps the notification, and notify redraws it with a play
			// button; the service can then be stopped by the system.
			stopForeground(false);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		} else {
			startForeground(NOTIFICATION_ID, builder.build());
		}
		HomeActivity.refreshAll();
		AudioPlayerActivity.refreshPlayer();
		// Removed first so only one tick chain runs.
		progressTimer.removeCallbacks(progressTask);
		progressTimer.post(progressTask);
	}

	// Explicit broadcasts to NotificationBroadcast, which handles these actions.
	private PendingIntent action(String name) {
		Intent intent = new Intent("mp3player.music.player.audioplayer." + name).setClass(this, NotificationBroadcast.class);
		// Request code 0 for all; the actions differ, so each gets its own PendingIntent.
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/** Next song, wrapping at the end; with shuffle, another song of the queue at random. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With an empty queue the index becomes 0 and playSong takes the saved queue or stops.
		int size = MainApplication.songList.size();
		if (MainApplication.isShuffle && size > 1) {
			// Draws from size - 1 slots and skips the current one: size 5, current 2 gives 0, 1, 3
			// or 4, never 2 again.
			int index = random.nextInt(size - 1);
			MainApplication.currentSongIndex = index >= MainApplication.currentSongIndex ? index + 1 : index;
		} else if (++MainApplication.currentSongIndex >= size) {
			MainApplication.currentSongIndex = 0;
		}
		playSong();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Gain resumes only a pause the system made; any loss, transient or not, pauses.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (MainApplication.isPaused && pauseReason == PauseReason.PAUSE_BY_SYSTEM && prepared)
				resume();
		} else if (prepared && mediaPlayer.isPlaying()) {
			pauseReason = PauseReason.PAUSE_BY_SYSTEM;
			pause();
		}
	}

	/**
	 * Releases the player and effects; the queue and index stay for the next start. No song is
	 * current then, so a delete of the last one does not message the cleared handler.
	 */
	@Override
	public void onDestroy() {
		// Handlers cleared first so no queued message reaches the player released below.
		MainApplication.songChangeHandler.removeCallbacksAndMessages(null);
		MainApplication.playPauseHandler.removeCallbacksAndMessages(null);
		MainApplication.songChangeHandler = null;
		MainApplication.playPauseHandler = null;
		MainApplication.currentSongId = -1;
		progressTimer.removeCallbacks(progressTask);
		prepared = false;
		mediaPlayer.release();
		// Set to null so getMediaPlayer reports that the service is gone.
		mediaPlayer = null;
		for (AudioEffect effect : effects) {
			effect.release();
		}
		equalizer = null;
		audioManager.abandonAudioFocus(this);
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		unregisterReceiver(noisyReceiver);
		stopForeground(true);
		notificationManager.cancel(NOTIFICATION_ID);
		MainApplication.isPaused = true;
		HomeActivity.updateControls();
		AudioPlayerActivity.updatePlayPauseButtons();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
