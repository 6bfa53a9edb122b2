/*
 * Runs the app's main screen: a fragment container, a mini player (song title, album art, elapsed
 * and total time, seek bar, play/pause/next/previous), banner and interstitial ads, and a
 * user-chosen skin. View references sit in static fields, so other classes can call the static
 * methods (updateUI, updateControls, setTitleText and the visibility setters) without holding the
 * activity. Those methods work only after initViews has filled the fields. Shared playback state
 * (songList, currentSongIndex, isPaused, progressHandler) lives in MainApplication and is read and
 * written here. onResume registers the countdown receiver, redraws the player and installs the
 * progress handler; onStop unregisters the receiver, and button taps go to PlayerControls or
 * MusicService, starting the service first when it is not running.
 */
package mp3player.music.audioplayer.player;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import mp3player.music.audioplayer.player.fragment.AllSongsFragment;
import mp3player.music.audioplayer.player.fragment.ArtistSongsFragment;
import mp3player.music.audioplayer.player.fragment.FavoriteSongsFragment;
import mp3player.music.audioplayer.player.fragment.FolderSongsFragment;
import mp3player.music.audioplayer.player.fragment.GenreSongsFragment;
import mp3player.music.audioplayer.player.fragment.HomeFragment;
import mp3player.music.audioplayer.player.fragment.PlaylistSongFragment;
import mp3player.music.audioplayer.player.fragment.RecentFragment;
import mp3player.music.audioplayer.player.fragment.SearchFragment;
import mp3player.music.audioplayer.player.fragment.SettingsFragment;
import mp3player.music.audioplayer.player.fragment.SongListFragment;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.playback.PlayerControls;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.service.SleepService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

/**
 * One onClick in this class serves every view registered with setOnClickListener(this), and it
 * dispatches on the view id.
 */
public class HomeActivity extends FragmentActivity implements OnClickListener{

	/**
	 * The static view fields are shared by every instance, and each run of initViews overwrites
	 * them. Until initViews runs they are null, so only methods that check for null or catch
	 * exceptions can be called that early.
	 */
	private static TextView songNameTextView=null;
	private static TextView currentDurationTextView=null;
	private static TextView totalDurationTextView=null;
	private static TextView titleTextView=null;
	private static ImageView songImageView=null;
	/**
	 * The application context, not the activity, so static methods can reach resources and
	 * preferences after the activity that set it has gone away.
	 */
	private static Context appContext=null;
	private static SeekBar seekBar=null;
	private static LinearLayout menuIconLayout=null;
	private static LinearLayout searchIconLayout=null;
	private static LinearLayout playSongLayout=null;
	private static Button pauseButton;
	private static Button playButton;
	private static Button nextButton;
	private static Button previousButton;
	private static RelativeLayout mainLayout=null;
	private static ActionBar actionBar=null;
	/**
	 * Created in initAds and loaded from onUserInteraction. Its listener shows the ad as soon as a
	 * load finishes.
	 */
	private InterstitialAd interstitialAd=null;

	/**
	 * This method will be called when activity is created.
	 * 
	 * @param savedInstanceState
	 */
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.activity_home);

		com.c.a.a.a(this);
		// The headset hook starts playback from a stopped service only while an activity is set
		AppUtils.setActivity(this);

		//initialize custom font typeface
		AppUtils.initTypeface(this);

		// Set before initViews because initViews already reads it when choosing the action bar
		// background and checking for a tablet.
		appContext=getApplicationContext();
		initViews(savedInstanceState);

	}

	/**
	 * This method will initialize the views and shall be called when activity is created.
	 * @param savedInstanceState
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	private void initViews(Bundle savedInstanceState){


		com.a.a.a.b button=new com.a.a.a.b(HomeActivity.this, new Handler());


		button.a();

		//init admob ad
		initAds();

		//custom actionbar
		actionBar=getActionBar();
		// setDisplayOptions below replaces every display-option flag at once with
		// DISPLAY_SHOW_CUSTOM alone, so the custom view is what the bar shows.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setCustomView(R.layout.custom_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		//set skin according to user choice
		String skin=AppUtils.getBackground(getApplicationContext());


		mainLayout=(RelativeLayout) findViewById(R.id.main_relativelayout);

		// "skin_6" means a picture the user chose, stored as a Base64 string. Any other value is
		// used as a drawable resource name.
		if(skin.equalsIgnoreCase("skin_6")){

			String imageString=AppUtils.getBackgroundBase64(getApplicationContext());

			if(imageString!=null){
				// Base64 text is decoded to bytes, and then the bytes are decoded to a Bitmap.
				byte[] imageByteArray=Base64.decode(imageString, Base64.DEFAULT);
				Bitmap selectedImageBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

				BitmapDrawable backgroundDrawable=new BitmapDrawable(getResources(),selectedImageBitmap);

				// setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
				// setBackgroundDrawable, which is why the deprecation and NewApi warnings are
				// suppressed.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					mainLayout.setBackground(backgroundDrawable);
				else
					mainLayout.setBackgroundDrawable(backgroundDrawable);


				// A 0.5 scale matrix halves the size of the cropped region.
				Matrix matrix=new Matrix();
				matrix.postScale(0.5f, 0.5f);

				// Crops columns 0–99 and rows 71–170 of the picture and scales the 100×100 crop to
				// 50×50 for the action bar. The source bitmap must be at least 100 pixels wide and
				// 171 tall, or createBitmap throws.
				Bitmap scaledBitmap=Bitmap.createBitmap(selectedImageBitmap,0,71,100,100,matrix,true);
				BitmapDrawable drawable=new BitmapDrawable(getResources(),scaledBitmap);
				actionBar.setBackgroundDrawable(drawable);
			}else{

				// With no stored picture, skin_1 is used as the fallback background.
				mainLayout.setBackgroundResource(R.drawable.skin_1);

				int resId=AppUtils.getActionBarBackground(appContext);
				actionBar.setBackgroundDrawable(getResources().getDrawable(resId));

			}



		}else{

			// getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
			// then leaves the layout with no background.
			int id=getResources().getIdentifier(skin, "drawable", getPackageName());
			mainLayout.setBackgroundResource(id);


			int resId=AppUtils.getActionBarBackground(appContext);
			actionBar.setBackgroundDrawable(getResources().getDrawable(resId));


		}


		songNameTextView=(TextView) findViewById(R.id.song_name_textview);
		songImageView=(ImageView) findViewById(R.id.song_imageview);
		currentDurationTextView=(TextView) findViewById(R.id.song_current_duration_textview);
		totalDurationTextView=(TextView) findViewById(R.id.song_total_duration_textview);
		seekBar=(SeekBar) findViewById(R.id.song_seekbar);

		//buttons for song player screen
		pauseButton=(Button) findViewById(R.id.pause_button);
		playButton=(Button) findViewById(R.id.play_button);
		nextButton=(Button) findViewById(R.id.next_button);
		previousButton=(Button) findViewById(R.id.previous_button);


		// All four player buttons route to onClick below.
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);

		// Tapping the album art opens the full player screen, but only while MusicService is
		// running.
		songImageView.setOnClickListener(this);

		playSongLayout=(LinearLayout) findViewById(R.id.play_song_linearlayout);
		menuIconLayout=(LinearLayout) findViewById(R.id.menu_icon_linearlayout);
		menuIconLayout.setOnClickListener(this);

		searchIconLayout=(LinearLayout) findViewById(R.id.search_icon_linearlayout);
		searchIconLayout.setOnClickListener(this);


		titleTextView=(TextView) findViewById(R.id.title_textview);
		// A null typeface with BOLD gives the default font in bold.
		titleTextView.setTypeface(null, Typeface.BOLD);

		// setTextSize without a unit is in sp, so tablets get 25sp titles.
		if(AppUtils.isTablet(appContext))
			titleTextView.setTextSize(25);

		//show home fragment only when there is no saved state (not after orientation change)
		if(savedInstanceState==null){

			// Added without a back-stack entry, so it is the root screen: back with an empty stack
			// reaches the exit logic in onBackPressed.
			showFragment(new HomeFragment(),false,"HomeFragment");  

		}

		//register seekbar seek changed listener

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Seeks only when the user lets go of the thumb, so the service gets one seek per drag
			// rather than one per step.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				//request to service
				MusicService.seekToProgress(seekBar.getProgress(),HomeActivity.seekBar);

			}

			// Left empty on purpose: taking hold of the thumb needs no action.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Left empty, so progress set by progressHandler in code never triggers a seek.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

	}


	@Override
	public void onStart() {
		// A null list is skipped; only a list that exists but is empty is refilled from saved
		// state.
		super.onStart();

		//restore song list if it is empty
		if(MainApplication.songList!=null && MainApplication.songList.size()==0){

			//restore the saved song list
			List<Song> songList=AppUtils.getSelectedList(appContext);

			if(songList!=null){

				// The saved index is kept when it is within the list size, otherwise it drops to
				// 0. With 10 songs, saved position 3 stays 3 and saved position 12 becomes 0.
				MainApplication.songList=songList;

				//set song position
				int pos=AppUtils.getSelectedPosition(appContext);

				if(pos<=MainApplication.songList.size()){

					MainApplication.currentSongIndex=pos;
				}else{

					MainApplication.currentSongIndex=0;
				}

				// A restored queue starts paused, so updateControls shows the play button, not
				// pause.
				MainApplication.isPaused=true;
			}

		}

	}


	/**
	 * Initialize the ads: load the banner ad and set up the interstitial ad.
	 */
	private void initAds(){

		MobileAds.initialize(this, getResources().getString(R.string.interstitial_key));
		interstitialAd=new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_key));
		AdRequest adRequest=new AdRequest.Builder().addTestDevice("").build();

		final AdView adView=(AdView) findViewById(R.id.ad_view);
		// The banner stays hidden until the listener below hears of a successful load, and it is
		// removed from layout on failure.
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


		// Showing the ad in onAdLoaded means every loadAd call in onUserInteraction leads straight
		// to a full-screen ad once the load completes.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}

			// A failed interstitial load is ignored, and nothing is shown.
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

		});

	}



	/**
	 * Unregister the broadcast receiver
	 */
	@Override
	public void onStop(){

		// This pairs with registerReceiver in onResume. Any exception, such as the one thrown when
		// the receiver is not registered, is swallowed so onStop still reaches super.onStop.
		try{

			unregisterReceiver(countdownReceiver);

		}catch(Exception e){

		}

		super.onStop();

	}

	/**
	 * Broadcast receiver to receive countdown intents and pass them to SettingsFragment
	 */
	private BroadcastReceiver countdownReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The intent is passed on unchanged to SettingsFragment's static method, which reads
			// it.
			SettingsFragment.updateCountdown(intent);

		}
	};

	/**
	 * Will be called when {@link HomeActivity} is destroyed
	 */	

	@Override	protected void onDestroy()
	{
		super.onDestroy();
		AppUtils.logVerbose("onDestroy Called");

		// Tells MainApplication the activity is gone before the database helpers are closed and
		// the sleep timer service is stopped.
		MainApplication.activityDestroyed();

		PlayerDatabaseUtils.closeAll();


		//stop the sleep service
		Intent stopSleepServiceIntent=new Intent(HomeActivity.this,SleepService.class);
		stopService(stopSleepServiceIntent);

	}



	@Override
	protected void onPause() {
		super.onPause();

		// Together with activityResumed below, this lets MainApplication track whether the screen
		// is in the foreground.
		MainApplication.activityPaused();

	}


	@Override
	protected void onResume() {
		super.onResume();

		//register the countdown broadcast receiver
		registerReceiver(countdownReceiver,new IntentFilter("mp3player.music.audioplayer.player.countdown_br"));

		MainApplication.activityResumed();

		AppUtils.logVerbose("onResume Called");


		//get activty layout and set the background color of layout according to selected-theme
		String selectedTheme=AppUtils.getBackground(getApplicationContext());

		// This overlay layout is tinted per skin: skins 1, 2 and 6 get the dark translucent
		// colour, and any other skin, or none (null), gets the lighter one.
		RelativeLayout customMainLayout=(RelativeLayout) findViewById(R.id.custom_main_relativelayout);

		if(selectedTheme!=null){

			if(selectedTheme.equalsIgnoreCase("skin_1") || selectedTheme.equalsIgnoreCase("skin_2") || selectedTheme.equalsIgnoreCase("skin_6"))
				customMainLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_transparant_dark));
			else
				customMainLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_transparant));

		}else{

			customMainLayout.setBackgroundColor(getResources().getColor(R.color.action_bar_transparant));

		}

		// Any exception here skips the rest of the block, including the new progressHandler, but
		// updateControls below still runs.
		try {
			//check if service is started
			if(AppUtils.isServiceRunning(MusicService.class.getName(), appContext)){

				// With the service running, the player info is redrawn. With it stopped, it is
				// redrawn only when a song list exists.
				updateUI();

			}else{

				if(MainApplication.songList!=null)
					updateUI();

			}

			//update progressHandler
			MainApplication.progressHandler=new Handler(){

				// Expects msg.obj to be an Integer[] of three values: index 0 and 1 are formatted
				// as the current and total time, and index 2 is the seek bar progress. The handler
				// is built on the main thread without a Looper argument, so it runs there, and a
				// new one is installed on every resume.
				@Override
				public void handleMessage(Message msg){

					//extract data
					Integer array[]=(Integer[]) msg.obj;


					//update views
					currentDurationTextView.setText(AppUtils.formatTime(array[0]));
					totalDurationTextView.setText(AppUtils.formatTime(array[1]));
					seekBar.setProgress(array[2]);

				}
			};


		} catch (Exception e) {

		}

		//update controls after activity comes to foreground
		updateControls();


	}


	/**
	 * This method will update the player UI only
	 */
	public static void updateUI() {

		// Everything is inside a catch, so a missing list, a null view or a bad index is only
		// logged and never crashes the caller.
		try{

			if (MainApplication.songList == null) {

				// A null list is reloaded from the saved selection; this may still yield null, and
				// the size calls below then land in the catch.
				MainApplication.songList=AppUtils.getSelectedList(appContext);

			}

			if(MainApplication.currentSongIndex==-1){

				// -1 means no song has been picked yet, so the first song is used.
				MainApplication.currentSongIndex=0;

			}

			//store current song position index
			int songPosition=MainApplication.currentSongIndex;

			// getAllSongs decides whether anything can be shown; songList may still be empty, handled
			// in the else branch below.
			if (MainApplication.getAllSongs().size() > 0) {
				// There is something to show, so the time labels come back even if resetSongInfo
				// hid them.
				currentDurationTextView.setVisibility(View.VISIBLE);
				totalDurationTextView.setVisibility(View.VISIBLE);

				if(MainApplication.songList.size()>0){

					// Clamps a stale index. With 5 songs queued and index 7, both the shared index
					// and the local copy become 0.
					if(MainApplication.currentSongIndex>=MainApplication.songList.size()){

						//if invalid position,then reset to default
						MainApplication.currentSongIndex=0;
						songPosition=0;
					}

					//selected song
					Song song=MainApplication.songList.get(songPosition);

					//update song name textview

					songNameTextView.setText(song.getTitle()+" - "+song.getArtist());
					//reset progressbar
					seekBar.setProgress(0);

					// Elapsed time and progress restart at zero; the total comes from the song's
					// stored duration, and progressHandler later overwrites these with live
					// values.
					currentDurationTextView.setText("00:00");
					totalDurationTextView.setText(song.getDuration());

					// Records the shown song's id in AppUtils for code that reads the current
					// song.
					AppUtils.setPlayingSongId(song.getId());


					//update song image
					Bitmap songBitmap = AppUtils.getAlbumArt(appContext,song.getAlbumId());

					// A song with no album art (a null bitmap) falls back to the default album
					// drawable; the two API branches differ only in which background setter they
					// call.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

						if(songBitmap!=null){

							songImageView.setBackground(new BitmapDrawable(appContext.getResources(),songBitmap));

						}else{

							songImageView.setBackground(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}
					}else{

						if(songBitmap!=null){

							songImageView.setBackgroundDrawable(new BitmapDrawable(appContext.getResources(),songBitmap));

						}else{

							songImageView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}
					}


				}else {

					//restore the songlist
					MainApplication.songList = MainApplication.getAllSongs();

					// An index kept from the emptied queue may be past the end of the library.
					if(songPosition>=MainApplication.songList.size()){
						MainApplication.currentSongIndex=0;
						songPosition=0;
					}

					//selected song
					Song song=MainApplication.songList.get(songPosition);

					//update song name textview

					songNameTextView.setText(song.getTitle()+" - "+song.getArtist());
					//reset progressbar
					seekBar.setProgress(0);

					currentDurationTextView.setText("00:00");
					totalDurationTextView.setText(song.getDuration());

					AppUtils.setPlayingSongId(song.getId());


					//update song image
					Bitmap songBitmap = AppUtils.getAlbumArt(appContext,song.getAlbumId());

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

						if(songBitmap!=null){

							songImageView.setBackground(new BitmapDrawable(appContext.getResources(),songBitmap));

						}else{

							songImageView.setBackground(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}
					}else{

						if(songBitmap!=null){

							songImageView.setBackgroundDrawable(new BitmapDrawable(appContext.getResources(),songBitmap));

						}else{

							songImageView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.default_album_identify));
						}
					}


				}

			} else {

				// Nothing to play: this does the same reset as resetSongInfo, but inside the
				// catch.
				currentDurationTextView.setVisibility(View.GONE);
				totalDurationTextView.setVisibility(View.GONE);


				//reset the image
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					songImageView.setBackground(appContext.getResources().getDrawable(R.drawable.default_album_identify));
				}else{
					songImageView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.default_album_identify));

				}

				//reset song name
				songNameTextView.setText(appContext.getResources().getString(R.string.empty_text));
				//reset progressbar
				seekBar.setProgress(0);

			}

		}catch(Exception e){

			AppUtils.logVerbose("HomeActivity.updateUI.Exception : "+e.getMessage());	

		}

	}

	/**
	 * This method will reset the song info.
	 */
	public static void resetSongInfo(){

		// Not wrapped in a try, so calling this before initViews throws on the null views. It
		// clears only the display; the song list and index are untouched.
		currentDurationTextView.setVisibility(View.GONE);
		totalDurationTextView.setVisibility(View.GONE);


		//reset the image
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			songImageView.setBackground(appContext.getResources().getDrawable(R.drawable.default_album_identify));
		}else{
			songImageView.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.default_album_identify));

		}

		//reset song name
		songNameTextView.setText(appContext.getResources().getString(R.string.empty_text));
		//reset progressbar
		seekBar.setProgress(0);

	}

	/**
	 * This method will update the various control or state of player controls.
	 */
	public static void updateControls(){

		// The null check lets this run before initViews or after the activity is gone; the
		// fragment refreshes below still run either way.
		if(pauseButton!=null && playButton!=null){

			// isPaused decides which of the two buttons is visible, and exactly one of them is
			// visible afterwards.
			if(MainApplication.isPaused){

				pauseButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);

			}else if(!MainApplication.isPaused) {

				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);

			}

		}


		//update states
		AllSongsFragment.refreshAdapter();
		SongListFragment.refreshAdapter();
		FavoriteSongsFragment.refreshSongs();
		PlaylistSongFragment.refreshSongList();
		ArtistSongsFragment.refreshSongs();
		RecentFragment.refreshSongList();
		FolderSongsFragment.refreshSongs();
		SearchFragment.refreshSearchResults();
		GenreSongsFragment.refreshSongs();
	}

	public static void refreshAll(){

		// Song info is redrawn first and the buttons and lists after it, so the lists are
		// refreshed after the current index has been clamped.
		updateUI();

		updateControls();

	}


	/**
	 * This method will show play and hide pause button
	 */


	public static void showPlayButton() {

		// Unlike updateControls this has no null check. The updateUI call after it also resets the
		// seek bar and elapsed time to zero.
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		updateUI();

	}


	/**
	 * Performs {@link HomeActivity} button/view operations
	 */
	@Override
	public void onClick(View view) {

		// The service check runs once per tap, and every case below uses that one result.
		boolean isRunning=AppUtils.isServiceRunning(MusicService.class.getName(),appContext);

		switch(view.getId()){

		case R.id.song_imageview:

			if(isRunning){

				Intent intent=new Intent(HomeActivity.this,AudioPlayerActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.previous_button:

			if(isRunning){

				// With the service stopped it is started first. startService returns before the
				// service is created, so PlayerControls.previous runs while it is still starting.
				PlayerControls.previous(appContext);

			}else{

				Intent intent=new Intent(appContext,MusicService.class);
				appContext.startService(intent);

				PlayerControls.previous(appContext);

			}

			break;

		case R.id.next_button:

			if(isRunning){

				// Same pattern as previous: start the service if needed, then step forward.
				PlayerControls.next(appContext);

			}else{

				Intent intent=new Intent(appContext,MusicService.class);
				appContext.startService(intent);


				PlayerControls.next(appContext);

			}

			break;

		case R.id.play_button:

			// clear() wipes every key in the default preferences file before from_user is written
			// as false, and commit writes it synchronously.
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor=prefs.edit();
			editor.clear();
			editor.putBoolean("from_user", false);
			editor.commit();


			MediaPlayer mPlayer=MusicService.getMediaPlayer();

			// Playback resumes through PlayerControls only when both the service and its
			// MediaPlayer exist. Otherwise a non-empty queue starts the service and is marked
			// playing; a null or empty queue does nothing.
			if(isRunning && mPlayer!=null){

				PlayerControls.play(appContext);

			}else if(MainApplication.songList!=null && MainApplication.songList.size()>0){

				//start the player service if not started
				Intent intent=new Intent(appContext,MusicService.class);
				appContext.startService(intent);

				//update states
				MainApplication.isPaused=false;

				updateControls();
			}

			break;

		case R.id.pause_button:

			// Pause does nothing while the service is stopped.
			if(isRunning){

				SharedPreferences prefs1=PreferenceManager.getDefaultSharedPreferences(appContext);
				SharedPreferences.Editor editor1=prefs1.edit();
				editor1.clear();
				// Like play, this clears all default preferences first, but it records from_user
				// as true.
				editor1.putBoolean("from_user", true);
				editor1.commit();

				PlayerControls.pause(appContext);

				//set pause reason
				MusicService.pauseReason=MusicService.PauseReason.PAUSE_BY_USER;

			}

			break;

		case R.id.menu_icon_linearlayout:

			// If a HomeFragment is already known, its back-stack entry and all entries above it
			// are popped, then a fresh HomeFragment is pushed. This keeps repeated menu taps from
			// stacking copies of the home screen.
			android.support.v4.app.FragmentManager fragmentManager =getSupportFragmentManager();

			//pop HomeFragment and everything above it if it is already in the backstack
			if(fragmentManager.findFragmentByTag("HomeFragment")!=null)
				fragmentManager.popBackStack("HomeFragment", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);


			showFragment(new HomeFragment(), true, "HomeFragment");  

			break;

		case R.id.search_icon_linearlayout:

			// Each tap pushes another SearchFragment onto the back stack.
			showFragment(new SearchFragment(), true, "SearchFragment");  

			break;
		}

	}


	/**
	 * Will set the visibility to true or false of menu icon layout accordingly.
	 * 
	 * @param visible - can be true or false
	 * 
	 */
	public static void setMenuIconVisible(boolean visible){

		// The action bar icons are static views, so these setters work only after initViews has
		// run.
		if(visible==true){

			menuIconLayout.setVisibility(View.VISIBLE);

		}else{

			menuIconLayout.setVisibility(View.GONE);
		}

	}


	/**
	 * Will set the visibility to true or false of search icon layout accordingly.
	 * 
	 * @param visible - can be true or false
	 * 
	 */
	public static void setSearchIconVisible(boolean visible){

		if(visible==true){

			searchIconLayout.setVisibility(View.VISIBLE);

		}else{

			searchIconLayout.setVisibility(View.GONE);
		}

	}


	/**
	 * This method will set the title text.
	 * @param title
	 */
	public static void setTitleText(String title){

		// Needs initViews to have set titleTextView; a call before that throws.
		titleTextView.setText(title);

	}

	/**
	 * Hides the play song layout when true is passed, shows it when false is passed.
	 * 
	 * @param hidden - can be true or false
	 * 
	 */
	public static void setPlaySongLayoutHidden(boolean hidden){

		// Both showFragment and onBackPressed call this with false, so any screen change brings
		// the mini player back.
		if(hidden==true){

			playSongLayout.setVisibility(View.GONE);

		}else{

			playSongLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This method will update the skin.
	 */
	@SuppressWarnings("deprecation")

	public static void updateSkin(){

		//set skin according to user choice
		String skin=AppUtils.getBackground(appContext);


		// Same skin logic as initViews, but it goes through the static appContext, mainLayout and
		// actionBar. That lets other code reapply a skin with no activity instance, and it changes
		// the views of the most recent initViews.
		if(skin.equalsIgnoreCase("skin_6")){

			String imageString=AppUtils.getBackgroundBase64(appContext.getApplicationContext());

			if(imageString!=null){
				byte[] imageByteArray=Base64.decode(imageString, Base64.DEFAULT);
				Bitmap selectedImageBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

				BitmapDrawable backgroundDrawable=new BitmapDrawable(appContext.getResources(),selectedImageBitmap);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
					mainLayout.setBackground(backgroundDrawable);
				else
					mainLayout.setBackgroundDrawable(backgroundDrawable);


				Matrix matrix=new Matrix();
				matrix.postScale(0.5f, 0.5f);

				// Same 0.5 crop as in initViews: rows 71–170, columns 0–99, shown as 50×50.
				Bitmap scaledBitmap=Bitmap.createBitmap(selectedImageBitmap,0,71,100,100,matrix,true);
				BitmapDrawable drawable=new BitmapDrawable(appContext.getResources(),scaledBitmap);
				actionBar.setBackgroundDrawable(drawable);



			}else{

				mainLayout.setBackgroundResource(R.drawable.skin_1);

				int resId=AppUtils.getActionBarBackground(appContext);
				actionBar.setBackgroundDrawable(appContext.getResources().getDrawable(resId));
			}



		}else{

			// An unknown skin name gives id 0 and clears the background.
			int id=appContext.getResources().getIdentifier(skin, "drawable", appContext.getPackageName());
			mainLayout.setBackgroundResource(id);


			int resId=AppUtils.getActionBarBackground(appContext);
			actionBar.setBackgroundDrawable(appContext.getResources().getDrawable(resId));


		}
	}


	/**
	 * Load a full page-ad when user interacts with the device.
	 */

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		// Example: the first time the count exceeds 1 while debug is true, the first branch runs
		// once and sets debug false. After that, an ad is loaded only when the count passes 18 (19
		// or more).
		int refCount=AppUtils.getRefCount();
		AppUtils.logVerbose("Counter : "+refCount);

		if(refCount > 1 && AppUtils.debug){

			// Setting debug false keeps this branch from running again until debug is true once
			// more.
			AppUtils.debug=false;

			//don't run for first time installation
			if(AppUtils.isFirstTimeInstalled(getApplicationContext())){

				// On a first install no ad is loaded; the flag is cleared instead, so a later pass
				// can load one.
				AppUtils.savePreference("first_time_installed", false, getApplicationContext());

			}else{

				if (interstitialAd != null)
					interstitialAd.loadAd(new AdRequest.Builder().build());

			}


		}else if(refCount > 18){

			//display interstitial add
			if (interstitialAd != null)
				interstitialAd.loadAd(new AdRequest.Builder().build());


			// Called after each over-18 ad load with false as its argument.
			AppUtils.adjustRefCount(false);

		}

	}



	/**
	 * Will be called when Back button is pressed
	 */

	@Override 
	public void onBackPressed(){

		//show the play song layout
		setPlaySongLayoutHidden(false);

		//get the back stack entry count
		int count=getSupportFragmentManager().getBackStackEntryCount();

		AppUtils.logInfo("Count : "+count);

		// Zero entries means the root screen. If shouldShowRateAppDialog returns true, the default
		// back behaviour finishes the activity; otherwise the rate-or-exit dialog is shown.
		if(count==0){

			if(AppUtils.shouldShowRateAppDialog(getApplicationContext())){

				super.onBackPressed();

			}else{

				showExitDialog();

			}



		}else{

			// With entries on the stack, back pops the top fragment.
			super.onBackPressed();

		}
	}


	/**
	 * Display a rate and exit dialog
	 */

	private void showExitDialog(){

		final Dialog dialog = new Dialog(this);  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_exit_dialog);	
		// Touching outside does not close the dialog, so the user must choose rate or exit (or
		// press back).
		dialog.setCanceledOnTouchOutside(false);

		LinearLayout ratingLayout=(LinearLayout) dialog.findViewById(R.id.rating_linearlayout);
		ratingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Offline, only an alert is shown and the dialog stays open. Online, the
				// preference is saved, then the dialog closes and the activity finishes before the
				// store is opened.
				if(AppUtils.isNetworkAvailable(getApplicationContext())){

					AppUtils.savePreference("rate_app_dialog", true, getApplicationContext());

					dialog.dismiss();
					finish();

					//redirect user to google play for rating,only if network is available
					Intent intentRate = new Intent(Intent.ACTION_VIEW);  
					String app_package = getPackageName(); 
					try {
						// ActivityNotFoundException is thrown when no app handles the market
						// scheme, and the catch then opens the store web page instead.
						intentRate.setData(Uri.parse("market://details?id=" + app_package  + "&hl=en"));
						startActivity(intentRate);
					} catch (android.content.ActivityNotFoundException anfe) {
						intentRate.setData(  
								Uri.parse("https://play.google.com/store/apps/details?id="  + app_package + "&hl=en"  ));
						startActivity(intentRate);
					}

				}else{

					AppUtils.showAlertDialog(HomeActivity.this,getResources().getString(R.string.internet_message));
				}

			}
		});

		TextView exitTextView=(TextView) dialog.findViewById(R.id.exit_textview);
		exitTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// Exit only dismisses the dialog and finishes this activity; the music service is
				// not stopped here.
				finish();

			}
		});

		dialog.show();

	}

	/**
	 * Will show the fragment
	 * @param fragment
	 * @param addToBackStack
	 * @param tag
	 */
	public void showFragment(Fragment fragment, boolean addToBackStack,String tag){

		//show the play song layout
		setPlaySongLayoutHidden(false);

		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();

		// The two animations are the enter and exit animations for this replace.
		ft.setCustomAnimations(R.anim.from_up, R.anim.from_down);
		// The fragment goes into main_fragment_container, replacing whatever is there, under the
		// given tag so findFragmentByTag can find it.
		ft.replace(R.id.main_fragment_container,fragment,tag);

		//add to backstack only when requested
		if(addToBackStack){
			// The entry gets the tag as its name, which is what popBackStack("HomeFragment", ...)
			// in onClick matches.
			ft.addToBackStack(tag);
		}

		// commit is applied later, not at once, and throws if it is called after the activity has
		// saved its state.
		ft.commit();


	}

}
