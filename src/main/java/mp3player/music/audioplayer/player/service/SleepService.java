/*
 * Runs a sleep timer that stops the music service when it runs out. The length comes from the
 * saved sleep-timer setting in minutes and is one second when none is stored. Each second a
 * countdown broadcast reports the milliseconds left. On finish it stops the music, sets the
 * setting to off, sends a final broadcast and stops itself, and destroying the service cancels the
 * timer.
 */
package mp3player.music.audioplayer.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class SleepService extends Service{
	/**
	 * One intent is reused for every broadcast, with its extras overwritten each time; message is
	 * "0" while counting and "1" when finished.
	 */
	Intent countdownIntent=new Intent("mp3player.music.audioplayer.player.countdown_br");
	CountDownTimer countDownTimer=null;
	
	@Override
	public void onCreate() {
		super.onCreate();

		long futureInMillis=1000;
		String sleeptime=AppUtils.getSleepTimer(getApplicationContext());
		if(sleeptime!=null)
		{
			// The stored value must be a whole number of minutes; for example "15" gives
			// 15*60*1000 = 900000 ms.
			futureInMillis = Long.parseLong(sleeptime);
			futureInMillis=futureInMillis*60*1000;
		}
		countDownTimer=	new CountDownTimer(futureInMillis,1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				AppUtils.logVerbose("Countdown seconds remaining: " +(millisUntilFinished/1000));

				countdownIntent.putExtra("countdown", millisUntilFinished);
				countdownIntent.putExtra("message", "0");
				sendBroadcast(countdownIntent);
			}

			@Override
			public void onFinish() {
				AppUtils.logVerbose("Timer finished");
				Intent intent=new Intent(getApplicationContext(), MusicService.class);
				stopService(intent);

				// Here countdown is the string "00", while onTick puts a long, so receivers must
				// handle both types.
				countdownIntent.putExtra("countdown", "00");
				countdownIntent.putExtra("message", "1");
				AppUtils.savePreference("sleep_timer",getResources().getString(R.string.off),SleepService.this.getApplicationContext());

				sendBroadcast(countdownIntent);
				HomeActivity.showPlayButton();
				// Stopping itself leads to onDestroy, which cancels the already finished timer.
				stopService(new Intent(getApplicationContext(),SleepService.class));
			}
		};
		countDownTimer.start();
	}

	@Override
	public void onDestroy() {
		AppUtils.logVerbose("Timer cancelled");
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
