/*
 * Static helpers shared across a music player app, grouped into four concerns: logging, device and
 * version checks, album art loading and time formatting; app-wide settings read and written
 * through one private preferences file; and dialogs, toasts and permission prompts. Process-wide
 * state lives in static fields (current song id, a stored activity, a loaded typeface, a counter),
 * so every caller sees the same values until they are overwritten. Each getter opens the same
 * preferences file and falls back to its own default when the key is absent. Writes go through
 * savePreference, which maps a key string to the typed editor call and commits.
 */
package mp3player.music.audioplayer.player.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.Song;

/**
 * Holds only static members; its static fields act as global state for the whole process, so
 * changes made by one screen are seen by all others.
 */
public class AppUtils {
	public static String tag = "FreeMusicPlayer";
	/**
	 * Stays false here, so logVerbose produces no output unless this value is changed.
	 */
	private static boolean verbose = false;
	/**
	 * Starts at -1 so that a real media store id, which is never negative, can be told apart from
	 * "nothing set yet".
	 */
	private static long playingSongId = -1;
	private static int refCount = 0;
	private static FragmentActivity activity = null;
	private static Typeface typeface;

	public static boolean debug = false;

	/**
	 * Gated by verbose, which lets the album art loaders log their failures without flooding
	 * logcat.
	 */
	public static void logVerbose(String msg) {
		if (verbose)
			Log.v(tag, msg);
	}

	public static void logInfo(String msg) {
		Log.v(tag, msg);
	}

	/**
	 * Must run before getTypeface is used, otherwise getTypeface returns null; a later call
	 * replaces the shared typeface.
	 */
	public static void initTypeface(Activity activity)
	{
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"Verdana.ttf");
	}
	
	public static Typeface getTypeface() {
		return typeface;
	}	
	public static void adjustRefCount(boolean increment) {
		if (!increment)
			refCount = 2;
		else
			refCount++;
	}

	public static int getRefCount() {
		return refCount;
	}

	public static boolean isJellyBean() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isIceCreamSandwich() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	}

	/**
	 * Compares the full class name of each running service against the given name and stops at the
	 * first match; it returns false when the list has no match.
	 */
	public static boolean isServiceRunning(String serviceClassName, Context context) {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
			if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
		}
		return isRunning ;
	}

    /**
     * Opens the media store album art entry for the album id and decodes it. A thrown Error or a
     * FileNotFoundException (no art for that album) yields a bundled default drawable, with the
     * larger one on large screens. An IOException, or a null descriptor, leaves the result null,
     * so callers still need a null check.
     */
    public static Bitmap getAlbumArtWithFallback(Context context, int albumId) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),albumId);
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

			if (pfd != null) {
				FileDescriptor fd = pfd.getFileDescriptor();
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null,options);
				// Runs after the bitmap is assigned, so if close throws an IOException the decoded
				// bitmap is still returned.
				pfd.close();
			}
		} catch (Error e) {
			logVerbose("getAlbumart.Error : "+e.getMessage());
			bitmap = AppUtils.isTablet(context) ?
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.large_default_music_tablet, options) :
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.default_album_identify, options);
		} catch (FileNotFoundException e) {
			logVerbose("getAlbumart.FileNotFoundException : "+e.getMessage());
			bitmap = AppUtils.isTablet(context) ?
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.large_default_music_tablet, options) :
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.default_album_identify, options);
		} catch (IOException e) {
			logVerbose("getAlbumart.IOException : "+e.getMessage());
		}
		return bitmap;
	}

    /**
     * Same lookup as getAlbumArtWithFallback but with no default image: every failure path returns
     * null. An OutOfMemoryError is caught ahead of the general Error branch so it can ask for
     * garbage collection instead of logging.
     */
    public static Bitmap getAlbumArt(Context context, int albumId) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),albumId);
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

			if (pfd != null) {
				FileDescriptor fd = pfd.getFileDescriptor();
				if(!AppUtils.isTablet(context)){
					options.outHeight=150;
					options.outWidth=150;
				}
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null,options);
				pfd.close();
			}
		} catch (OutOfMemoryError ofe) {
			System.gc();
		} catch (Error e) {
			logVerbose("getAlbumart.Error : "+e.getMessage());
		} catch (FileNotFoundException e) {
			logVerbose("getAlbumart.FileNotFoundException : "+e.getMessage());
		} catch (IOException e) {
			logVerbose("getAlbumart.IOException : "+e.getMessage());
		}
		return bitmap;
	}

    /**
     * Splits milliseconds into whole hours, minutes and seconds, and drops any leftover
     * milliseconds. Minutes and seconds are padded to two digits, and hours are shown only when
     * non-zero. For example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as
     * "1:02:05". 65000 ms gives "01:05".
     */
    public static String formatTime(long timeInMillis) {
		String time = "";
		long totalTimeInSecond = timeInMillis / 1000;
		long sec = totalTimeInSecond % 60;
		long min = (totalTimeInSecond / 60) % 60;
		long hour = totalTimeInSecond / 3600;
		String secText;
		if (sec < 10)
			secText = "0" + sec;
		else
			secText = sec + "";

		String minText;
		if (min < 10)
			minText = "0" + min;
		else
			minText = min + "";

		time = hour > 0 ? hour + ":" + minText + ":" + secText : minText + ":" + secText;

		return time;
	}

	/**
	 * Masks out the screen size bits of the configuration, so both LARGE and XLARGE screens count
	 * as tablets; that choice drives the size of the default album art.
	 */
	public static boolean isTablet(Context context)
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

    /**
     * Shared by any screen that needs to highlight the current track; it holds only the latest
     * value written.
     */
    public static void setPlayingSongId(long songId) {
		playingSongId = songId;
	}

    public static long getPlayingSongId() {
		return playingSongId;
	}

	/**
	 * Skips showing when the activity is finishing, because a dialog attached to a closing window
	 * cannot be shown. The dialog has no title, cannot be dismissed by touching outside it, and
	 * closes only through its OK button.
	 */
	public static final void showAlertDialog(FragmentActivity activity, String message) {
		if (!activity.isFinishing()) {
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_alert_dialog);
			dialog.setCanceledOnTouchOutside(false);
			TextView messageView = (TextView) dialog.findViewById(R.id.alert_message_textview);
			Button okButton = (Button) dialog.findViewById(R.id.ok_button);
			messageView.setText(message);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every getter below reads "MP3PlayerPrefsFile" in private mode and returns its default when
	 * the key has never been saved. The key names must match those used in savePreference exactly.
	 */
	public static int getBassBoost(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getInt("bass_boost", 0);
	}
	
	public static int getVirtualizer(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getInt("equalizer_virtualizer", 0);
	}
	public static int getSongSpeed(Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getInt("song_speed", 33);		
	}
	public static int getReverb(Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getInt("equalizer_reverb",4);
	}
	public static String getEditedSleepTimer(Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getString("edited_sleep_timer","Off");
	}
	public static String getSleepTimer(Context context)
	{
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getString("sleep_timer","Off");
	}
	public static String getBackground(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getString("background","skin_1");
	}
	
	/**
	 * Defaults to null rather than a string, so callers can tell "no custom background saved"
	 * apart from an empty value.
	 */
	public static String getBackgroundBase64(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getString("backgroundBase64",null);
	}
	
	public static int getSelectedPosition(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getInt("selected_position",0);
	}
	public static boolean shouldShowRateAppDialog(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getBoolean("rate_app_dialog",false);
	}
	
	public static boolean isFirstTimeInstalled(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getBoolean("first_time_installed",true);
	}
	
	public static boolean isBackupWithSong(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		return mPrefs.getBoolean("backup_with_song",false);
	}
	
	/**
	 * Reads back the list that savePreference("selected_list", ...) stored as JSON. Gson returns
	 * null when nothing was saved, so the result may be null.
	 */
	public static List<Song> getSelectedList(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		String json = mPrefs.getString("selected_list",null);
		Type type = new TypeToken<List<Song>>() { }.getType();
		return new Gson().fromJson(json,type);
	}
	
	/**
	 * Turns the stored drawable name into a resource id at runtime. An unknown name makes
	 * getIdentifier return 0, which callers must treat as "no drawable".
	 */
	public static int getActionBarBackground(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		String id = mPrefs.getString("abbackground", "action_bar_skin1");
		return context.getResources().getIdentifier(id, "drawable", context.getPackageName());

	}

    /**
     * The first five keys match without regard to case, and the rest must match exactly. A key
     * that matches no branch still commits, but writes nothing. The value must be the boxed type
     * that its branch casts to; a wrong type throws ClassCastException, and a null Integer or
     * Boolean throws NullPointerException when unboxed.
     */
    public static void savePreference(String key, Object value, Context context) {
    	SharedPreferences mPrefs = context.getSharedPreferences("MP3PlayerPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		if(key.equalsIgnoreCase("background")){
    		editor.putString("background",(String) value);
    	}else if(key.equalsIgnoreCase("backgroundBase64")){
    		editor.putString("backgroundBase64",(String) value);
    	}else if(key.equalsIgnoreCase("abbackground")){
    		editor.putString("abbackground",(String) value);
    	}else if(key.equalsIgnoreCase("selected_list")){
			Gson gson = new Gson();
			// Stores the list as a JSON string, because SharedPreferences cannot hold object
			// lists; getSelectedList parses it back with a matching TypeToken.
			editor.putString("selected_list",gson.toJson(value));
		}
    	else if(key.equalsIgnoreCase("selected_position")){
    		editor.putInt("selected_position",(Integer) value);
    	}
		else if (key.equals("song_playing")) {
			editor.putBoolean("song_playing", (Boolean) value);
		} else if (key.equals("sleep_timer")) {
			editor.putString("sleep_timer", (String) value);
		} else if (key.equals("edited_sleep_timer")) {
			editor.putString("edited_sleep_timer", (String) value);
		} else if (key.equals("bass_boost")) {
			editor.putInt("bass_boost", (Integer) value);
		} else if (key.equals("equalizer_virtualizer")) {
			editor.putInt("equalizer_virtualizer", (Integer) value);
		} else if (key.equals("equalizer_user_band")) {
			editor.putInt("equalizer_user_band", (Integer) value);
		} else if (key.equals("equalizer_reverb")) {
			editor.putInt("equalizer_reverb", (Integer) value);
		} else if (key.equals("backup_with_song")) {
			editor.putBoolean("backup_with_song", (Boolean) value);
		}else if (key.equals("song_speed")) {
			editor.putInt("song_speed",(Integer) value);
			 AppUtils.logInfo("Song speed : "+value);
		}else if (key.equals("rate_app_dialog")) {
			 editor.putBoolean("rate_app_dialog",(Boolean) value);
			 AppUtils.logInfo("Song speed : "+value);
		}else if (key.equals("first_time_installed")) {
			 editor.putBoolean("first_time_installed",(Boolean) value);
		}
		// commit writes synchronously on the calling thread, so a getter called right after this
		// sees the new value.
		editor.commit();
	}

    /**
     * Keeps a static reference for code that has no context of its own; it is null until set, and
     * it is not cleared here when the activity ends.
     */
    public static void setActivity(FragmentActivity act) {
		activity = act;
	}


	
	public static FragmentActivity getActivity() {
		return activity;
	}

	/**
	 * Override the system font with the font located in assets/* path
	 *
	 * @param context  The current context.
	 * @param fontName The name of the font to override (e.g. "DEFAULT",
	 *                 "MONOSPACE" etc.)
	 * @param fontPath The path of the asset (e.g. "fonts/FreeSans.ttf")
	 */
	public static void overrideSystemFont(final Context context, final String fontName, final String fontPath) {
		// Loads the asset font, then uses reflection to overwrite the static Typeface field with
		// the given name, for example DEFAULT, so later default text uses the asset font. Any
		// failure, such as a missing asset or an unknown field name, is caught and only logged.
		try {
			final Typeface fontToApply = Typeface.createFromAsset(context.getAssets(), fontPath);
			final Field defaultTypefaceField = Typeface.class.getDeclaredField(fontName);
			defaultTypefaceField.setAccessible(true);
			defaultTypefaceField.set(null, fontToApply);

		} catch (final Exception e) {
			Log.e("Can not set custom font " + fontPath + " instead of " + fontName, fontPath);
		}
	}

	/**
	 * Reports true for a Wi-Fi link only when its supplicant state is COMPLETED or ASSOCIATED.
	 * Otherwise it falls through to the mobile check, so a device on mobile data with Wi-Fi stuck
	 * mid-connect still reports a connection. A null context or a missing ConnectivityManager
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			final ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				final android.net.NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				final android.net.NetworkInfo wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi != null && wifi.isAvailable()) {
					if (wifi.isAvailable() && wifi.isConnected()) {
						final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
						final SupplicantState wifiState = connectionInfo.getSupplicantState();
						if (String.valueOf(wifiState).equalsIgnoreCase("COMPLETED")
								|| String.valueOf(wifiState).equalsIgnoreCase("ASSOCIATED")) {
							return true;
						}
					}
				}
				if (mobile != null && mobile.isAvailable() && mobile.isConnected())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Runtime permission checks apply only from Marshmallow on, so older devices get true at once.
	 * On newer devices a missing permission triggers a request and returns false right away; the
	 * caller must wait for onRequestPermissionsResult with request code 123 before reading
	 * storage. The context must be an Activity, because it is cast for both the rationale check
	 * and the request.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean checkStoragePermission(final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// True when the user has already declined once. In that case an explanation is
				// shown first, and the request is made only if the user taps yes; cancelling the
				// dialog means no request is made.
				if (ActivityCompat.shouldShowRequestPermissionRationale((android.app.Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
					builder.setCancelable(true);
					builder.setTitle("Permission necessary");
					builder.setMessage("External storage permission is necessary");
					builder.setPositiveButton(
							android.R.string.yes,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
								public void onClick(
										android.content.DialogInterface dialog,
										int which) {
											ActivityCompat.requestPermissions((android.app.Activity)
													context,
													new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
													123);
								}
							});
					builder.create().show();
				} else {
					ActivityCompat.requestPermissions(
							(android.app.Activity) context,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							123);
				}
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

}
