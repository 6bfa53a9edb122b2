/*
 * Keeps receivers registered for as long as the service lives: SMS arrivals go to PhoneReceiver
 * and headset plug changes go to HeadsetReceiver. LaunchAudioPlayerReceiver is registered with an
 * empty filter. All three are registered in onCreate and unregistered when the app's task is
 * removed. The system does not restart the service after killing it, and it offers no binding.
 */
package mp3player.music.audioplayer.player.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import mp3player.music.audioplayer.player.receiver.HeadsetReceiver;
import mp3player.music.audioplayer.player.receiver.LaunchAudioPlayerReceiver;
import mp3player.music.audioplayer.player.receiver.PhoneReceiver;

public class ClearDataService extends Service {
    /**
     * Held so onTaskRemoved can unregister the same instances that onCreate registered.
     */
    private PhoneReceiver phoneReceiver;
    private HeadsetReceiver headsetReceiver;
    private LaunchAudioPlayerReceiver launchReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        phoneReceiver = new PhoneReceiver();
        headsetReceiver = new HeadsetReceiver();
        launchReceiver = new LaunchAudioPlayerReceiver();
        IntentFilter phoneFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(phoneReceiver, phoneFilter);
        IntentFilter headphoneFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headphoneFilter);
        IntentFilter launchFilter = new IntentFilter();
        // An empty filter, so this receiver gets no broadcasts through this registration.
        registerReceiver(launchReceiver, launchFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // If an unregister call throws because that receiver is not registered, the remaining
        // calls are skipped and all three references are set to null.
        try {
            if (phoneReceiver != null) {
                unregisterReceiver(phoneReceiver);
            }
            if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
            }
            if (launchReceiver != null) {
                unregisterReceiver(launchReceiver);
            }
        }catch (IllegalArgumentException e) {
            phoneReceiver = null;
            headsetReceiver = null;
            launchReceiver = null;
        }

        super.onTaskRemoved(rootIntent);
    }
}
