/*
 * Turns media-button presses and the app's own notification action broadcasts into calls on
 * PlayerControls, the music service and the shared state in MainApplication. Media keys act only
 * on key-down. While the service runs, the headset hook and play/pause keys toggle using
 * MainApplication.isPaused; otherwise they start the service. Custom actions map to play, pause,
 * next, previous, closing playback, or opening the home screen. User pauses are tagged
 * PAUSE_BY_USER, so the headset and SMS receivers, which resume only system pauses, leave them
 * alone.
 */
package mp3player.music.audioplayer.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.playback.PlayerControls;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class NotificationBroadcast extends BroadcastReceiver{
	
	@Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logVerbose("NotificationBroadcast.onReceive : "+ intent.getAction());
        
		if (intent.getAction().equals(
				Intent.ACTION_MEDIA_BUTTON)) 
		{
			// Checked once here so every key branch below can choose between driving a live player
			// and starting the service.
			boolean isServiceRunning = AppUtils.isServiceRunning(MusicService.class.getName() , context);
	        if(intent != null && intent.getExtras() != null && intent.getExtras().get(Intent.EXTRA_KEY_EVENT) != null) {
	    		KeyEvent event = (KeyEvent) intent.getExtras().get(
	    				Intent.EXTRA_KEY_EVENT);
	    		// A press arrives as a down and an up event, so returning on anything but
	    		// ACTION_DOWN acts once per press.
	    		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
	    			return;
	    
		        switch (event.getKeyCode()) {
		        	case KeyEvent.KEYCODE_HEADSETHOOK: 
		        		if (isServiceRunning) {
				        	if (!MainApplication.isPaused) {
				               	PlayerControls.pause(context);
				            }else {
				               	PlayerControls.play(context);
				            }
		        		}else{
		        			// With the service stopped, the headset hook starts it only when an
		        			// activity exists and a song list is loaded, then marks playback
		        			// unpaused and refreshes the home controls.
		        			if (AppUtils.getActivity() != null && MainApplication.songList != null) {
		        				context.startService(new Intent(context, MusicService.class));
				           		MainApplication.isPaused = false;
	           					HomeActivity.updateControls();
		           			}
		        		}
		        		break;
		    		// Unlike the headset hook, this key starts the service without checking for an
		    		// activity or a song list.
		    		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		    			if (isServiceRunning) {
			               	if (!MainApplication.isPaused) {
			               		// Tagging the pause as the user's stops system-triggered resumes,
			               		// such as a headset plug-in, from restarting it.
			               		MusicService.pauseReason = MusicService.PauseReason.PAUSE_BY_USER;
		    	                PlayerControls.pause(context);
			               	}else {
			               		PlayerControls.play(context);
			               	}
		    			}else{
		    				context.startService(new Intent(context, MusicService.class));
		    			}
		    			break;
		    		case KeyEvent.KEYCODE_MEDIA_NEXT:
		    			PlayerControls.next(context);
		    			break;
		    		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		    			PlayerControls.previous(context);
		    			break;
		        }
	        }
        }else if(intent.getAction().equals("mp3player.music.player.audioplayer.play")) {
           	PlayerControls.play(context);
        }else if(intent.getAction().equals("mp3player.music.player.audioplayer.pause")) {
           	PlayerControls.pause(context);
        	MusicService.pauseReason = MusicService.PauseReason.PAUSE_BY_USER;
        }else if(intent.getAction().equals("mp3player.music.player.audioplayer.next")) {
        	PlayerControls.next(context);
        }else if(intent.getAction().equals("mp3player.music.player.audioplayer.previous")) {
        	PlayerControls.previous(context);
        }else if(intent.getAction().equals("mp3player.music.player.audioplayer.delete")) {
            // Collapses the notification shade before playback is shut down.
            context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			// Every stored preference is wiped, and then only from_user is written back as false.
			// commit writes synchronously, before the service is stopped.
			editor.clear();
			editor.putBoolean("from_user", false);
			editor.commit();
			PlayerControls.pause(context);
			context.stopService(new Intent(context, MusicService.class));
		}else if(intent.getAction().equals("mp3player.music.player.audioplayer.previous")) {
        	PlayerControls.previous(context);
        }else if(intent.getAction().equals("mp3player.music.player.audioplayer.image")) {
            // Collapses the shade and opens the home activity. NEW_TASK is needed because a
            // receiver's context is not an activity.
            context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        	Intent in = new Intent(context, HomeActivity.class);
        	in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
        }
    }

	/**
	 * Returns the runtime class name, so a subclass instance reports its own name.
	 */
	public String getClassName() {
	    return this.getClass().getName();
	}

}
