/*
 * Resumes playback when a headset is plugged in, but only if the music service is running and its
 * last pause was tagged as caused by the system; unplug events (state 0) do nothing.
 */
package mp3player.music.audioplayer.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mp3player.music.audioplayer.player.playback.PlayerControls;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class HeadsetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.logVerbose("HeadsetBroadcastReceiver.onReceive : "+ intent.getAction());
		if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// A missing "state" extra defaults to -1, which matches neither case, so the broadcast
			// is ignored.
			switch (intent.getIntExtra("state", -1)) {
			case 0:
				break;
			case 1:
				if (AppUtils.isServiceRunning(MusicService.class.getName() , context) && MusicService.pauseReason == MusicService.PauseReason.PAUSE_BY_SYSTEM){
					PlayerControls.play(context);
				}
				break;
			}
		}
	}
}
