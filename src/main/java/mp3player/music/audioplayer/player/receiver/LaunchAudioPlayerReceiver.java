/*
 * Brings the home screen forward on any broadcast it gets, but only while the music service is
 * running; otherwise nothing happens.
 */
package mp3player.music.audioplayer.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class LaunchAudioPlayerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (AppUtils.isServiceRunning(MusicService.class.getName() , context)) {
			Intent i = new Intent(context, HomeActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's context, and
			// REORDER_TO_FRONT moves an existing home activity forward.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(i);
		}
	}
}
