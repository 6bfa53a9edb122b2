/*
 * Pauses playback when an SMS arrives and resumes it five seconds later. This happens only while
 * the music service runs and its pause reason is PAUSE_BY_SYSTEM, and the delayed resume checks
 * that reason again, so a pause the user made in the meantime is kept.
 */
package mp3player.music.audioplayer.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import mp3player.music.audioplayer.player.playback.PlayerControls;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class PhoneReceiver extends BroadcastReceiver {
	private Context context = null;
	private final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.logVerbose( "CallReceiver.OnReceive Called");
		// Stored in a field so the delayed runnable can reach it after onReceive has returned.
		this.context = context;
		if (intent.getAction().equals(smsReceivedAction)) {
			if (MusicService.pauseReason == MusicService.PauseReason.PAUSE_BY_SYSTEM && AppUtils.isServiceRunning(MusicService.class.getName() , this.context)) {
				PlayerControls.pause(this.context);
				// The Handler posts to the looper of the thread running onReceive, so the resume
				// runs on that same thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (MusicService.pauseReason == MusicService.PauseReason.PAUSE_BY_SYSTEM)
							PlayerControls.play(PhoneReceiver.this.context);
					}
				}, 5000);
			}
		}
	}
}
