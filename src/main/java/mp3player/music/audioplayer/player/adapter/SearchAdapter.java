/*
 * Shows mixed search results in a RecyclerView as header, album, artist and song rows, choosing
 * the row layout from each item's type (0 to 3), and handles every tap on those rows. Binding
 * colours rows by skin, loads album art from MediaStore album-art URIs through Universal Image
 * Loader, and marks the row of the playing song. A song tap makes the adapter's songs list the
 * global MainApplication queue and starts or signals MusicService. A detail tap opens an options
 * dialog that leads to favorites, playlists, ringtone, details or deletion. Deletion runs in an
 * AsyncTask that deletes MediaStore rows and prunes the shared MainApplication lists and maps,
 * then fixes currentSongIndex and the shown rows on the main thread. Two lists are kept apart:
 * items decides what is shown, while songs (set through setSongs) is the list that dialog
 * positions index into.
 */
package mp3player.music.audioplayer.player.adapter;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.LoadingDialog;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.fragment.ArtistSongsFragment;
import mp3player.music.audioplayer.player.fragment.SongListFragment;
import mp3player.music.audioplayer.player.model.ListItem;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

/**
 * Adapter over two lists: items are the rows shown, and songs are the songs a tap queues. A song
 * row's adapter position and its index in songs are different numbers, and the two are linked only
 * by the song id.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	// Declare Variables
	private List<ListItem> items;
	/**
	 * Set through setSongs. Song-row listeners loop over it and the option dialogs index into it,
	 * so it must be set before song rows are tapped. The delete tasks remove deleted songs from
	 * it.
	 */
	private List<Song> songs;
	/**
	 * Used as the Context for dialogs, toasts, the content resolver and services. Album and artist
	 * taps cast it to HomeActivity, so it must be one when those rows are tapped.
	 */
	private FragmentActivity activity;
	/**
	 * Kept in a field, not a local, so the create-playlist and playlist-row listeners can close
	 * the picker after a song is added.
	 */
	private Dialog playlistDialog = null;
	/**
	 * Each song or group options dialog overwrites this field. The playlist listeners dismiss it
	 * only after a successful add, so the options dialog stays open behind a failed one.
	 */
	private Dialog songDialog = null;

	// Declare Variables for Group Songs
	private TreeMap<String, List<Song>> albumSongs = MainApplication.getAlbumMap();
	/**
	 * Both group maps are fetched once, when the adapter is built, and are keyed by album or
	 * artist name. Group favorites, group playlist adds and group deletion look up a group's songs
	 * in them by the name stored in the tapped row.
	 */
	private TreeMap<String, List<Song>> artistSongs = MainApplication.getArtistMap();
	
	// List position of the song row whose options were opened
	private int pendingPosition = -1;

	// Setup image loader
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	// Set songs list
	public void setSongs(List<Song> songs){
		// Stores the list reference itself and does not refresh the rows. After a song tap,
		// MainApplication.songList is this same object, so a later removal from songs also removes
		// the song from the queue.
		this.songs = songs;
	}

	// Setup SearchAdapter
	public SearchAdapter(List<ListItem> items, FragmentActivity activity){
		// Takes the initial rows. The songs list is not set here and stays null until setSongs is
		// called.
		this.items = items;
		this.activity = activity;
		// The image loader is a process-wide singleton. It is initialised with the library's
		// default configuration built from the activity before any row asks it for art.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this.activity));

	}

	// Setup items
	public void setItems(List<ListItem> items){
		// Replaces the rows and redraws all of them. The songs list is left as it was, so the two
		// can drift apart if only one is updated.
		this.items = items;
		notifyDataSetChanged();
	}

	// Create ViewHolder for HeaderViewHolder
	public static class HeaderViewHolder extends RecyclerView.ViewHolder{

		/**
		 * Set to the text held in the title field of the header item's song.
		 */
		private TextView headerText;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			headerText = (TextView)itemView.findViewById(R.id.header_textview);
		}
	}

	// Create ViewHolder for Album
	public static class AlbumViewHolder extends RecyclerView.ViewHolder{

		/**
		 * albumLayout opens the album's songs. detailLayout opens the options, and during binding
		 * it gets the row position as its view id and the album name as its tag.
		 */
		private TextView titleView;
		private TextView albumArtistView;
		private TextView countView;
		private ImageView imageView;
		private RelativeLayout albumLayout;
		private RelativeLayout detailLayout;
		
		public AlbumViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView)itemView.findViewById(R.id.album_title_textview);
			albumArtistView = (TextView)itemView.findViewById(R.id.album_artist_textview);
			countView = (TextView)itemView.findViewById(R.id.count_textview);
			imageView = (ImageView)itemView.findViewById(R.id.album_imageview);
			albumLayout = (RelativeLayout)itemView.findViewById(R.id.album_relativelayout);
			detailLayout = (RelativeLayout)itemView.findViewById(R.id.album_detail_relativelayout);
		}
	}

	// Create ViewHolder for Artist
	public static class ArtistViewHolder extends RecyclerView.ViewHolder{

		/**
		 * Same split as the album holder: artistLayout opens the artist, and detailLayout carries
		 * the position in its id and the artist name in its tag.
		 */
		private TextView titleView;
		private TextView countView;
		private ImageView imageView;
		private RelativeLayout artistLayout;
		private RelativeLayout detailLayout;
		
		public ArtistViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView)itemView.findViewById(R.id.artist_title_textview);
			countView = (TextView)itemView.findViewById(R.id.count_textview);
			imageView = (ImageView)itemView.findViewById(R.id.artist_imageview);
			artistLayout = (RelativeLayout)itemView.findViewById(R.id.artist_relativelayout);
			detailLayout = (RelativeLayout)itemView.findViewById(R.id.artist_detail_relativelayout);
		}
	}
	
	// Create ViewHolder for Song
	public static class SongViewHolder extends RecyclerView.ViewHolder{

		/**
		 * detailsLayout starts playback and carries the song id as its tag. detailLayout opens the
		 * options and carries the Song and the row position. playLayout and playIcon show the
		 * playing-song animation.
		 */
		private TextView titleView;
		private TextView artistView;
		private ImageView imageView;
		private ImageView playIcon;
		private LinearLayout detailsLayout;
		private RelativeLayout detailLayout;
		private RelativeLayout playLayout;
		
		public SongViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView)itemView.findViewById(R.id.song_title_textview);
			artistView = (TextView)itemView.findViewById(R.id.song_artist_textview);
			imageView = (ImageView)itemView.findViewById(R.id.song_imageview);
			playIcon = (ImageView)itemView.findViewById(R.id.play_song_imageview);
			detailsLayout = (LinearLayout)itemView.findViewById(R.id.song_details_linearlayout);
			detailLayout = (RelativeLayout)itemView.findViewById(R.id.song_detail_relativelayout);
			playLayout = (RelativeLayout)itemView.findViewById(R.id.song_play_relativelayout);
		}
	}

	// Create ViewHolder for each view type
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type comes from getItemViewType, which returns the item's type. An unknown type
		// leaves the holder null.
		RecyclerView.ViewHolder holder = null;
		switch(viewType){
		case 0:
			View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_title_list_row, parent, false);
			holder = new HeaderViewHolder(headerView);
			break;
		case 1:
			View albumView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_album_row, parent, false);
			holder = new AlbumViewHolder(albumView);
			break;
		case 2:
			View artistView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_artist_row, parent, false);
			holder = new ArtistViewHolder(artistView);
			break;
		case 3:
			View songView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_song_row, parent, false);
			holder = new SongViewHolder(songView);
			break;
		// Types outside 0 to 3 create no holder, so the items list should contain only those four
		// types.
		default:
			break;
		}
		return holder;
	}

	// Bind View
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// Each case casts the holder to the class that onCreateViewHolder built for the same type
		// number. A null item binds nothing, and the recycled view keeps what it showed before.
		ListItem item = items.get(position);
		if(item!=null){
			// The case numbers must match onCreateViewHolder: 0 header, 1 album, 2 artist, 3 song.
			switch(item.getType()){
			case 0:
				((HeaderViewHolder)holder).headerText.setText(item.getSong().getTitle());
				// AppUtils.getBackground gives the current skin name. skin_1, skin_2 and skin_6
				// get custom_layout_selector, and any other name gets the light variant. A null
				// skin leaves the background unchanged.
				String headerSkin = AppUtils.getBackground(activity);
				if(headerSkin!=null){
					if(headerSkin.equalsIgnoreCase("skin_1")||
							headerSkin.equalsIgnoreCase("skin_2")||
							headerSkin.equalsIgnoreCase("skin_6")){
						// View.setBackground exists only from API 16 (JELLY_BEAN). Older devices
						// take the deprecated setBackgroundDrawable with the same drawable.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((HeaderViewHolder)holder).headerText.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
						}else{
							((HeaderViewHolder)holder).headerText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
						}	
					}else{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((HeaderViewHolder)holder).headerText.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
						}else{
							((HeaderViewHolder)holder).headerText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
						}
					}
				}
				break;	
			case 1:
				// Same skin rule as the header, applied to the album art view instead of the text.
				String albumSkin = AppUtils.getBackground(activity);
				if(albumSkin!=null){
					if(albumSkin.equalsIgnoreCase("skin_1")||
							albumSkin.equalsIgnoreCase("skin_2")||
							albumSkin.equalsIgnoreCase("skin_6")){
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((AlbumViewHolder)holder).imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
						}else{
							((AlbumViewHolder)holder).imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
						}	
					}else{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((AlbumViewHolder)holder).imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
						}else{
							((AlbumViewHolder)holder).imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
						}
					}
				}

				((AlbumViewHolder)holder).titleView.setText(item.getSong().getAlbum());
				// Chooses the word by count: 3 gives "3 songs", while 1 gives "1 song" and so does
				// 0, because only counts above 1 take the plural.
				if(item.getAlbumSongCount()>1){
					((AlbumViewHolder)holder).countView.setText(item.getAlbumSongCount()+" "+"songs");
				}else{
					((AlbumViewHolder)holder).countView.setText(item.getAlbumSongCount()+" "+"song");
				}

				((AlbumViewHolder)holder).albumArtistView.setText(item.getSong().getArtist());
				((AlbumViewHolder)holder).albumLayout.setTag(item.getSong().getAlbum());
				((AlbumViewHolder)holder).detailLayout.setId(position);
				((AlbumViewHolder)holder).detailLayout.setTag(item.getSong().getAlbum());

				String albumArtLocation = "content://media/external/audio/albumart/" + item.getSong().getAlbumId();
				// The listener puts the tab_album placeholder in place as loading starts and again
				// if loading fails. It also sets FIT_XY in every callback, so both the placeholder
				// and the loaded art fill the view.
				imageLoader.displayImage(albumArtLocation, ((AlbumViewHolder)holder).imageView, MainApplication.displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						((AlbumViewHolder)holder).imageView.setImageResource(R.drawable.tab_album);
						((AlbumViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						((AlbumViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
						((AlbumViewHolder)holder).imageView.setImageResource(R.drawable.tab_album);
						((AlbumViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

				});

				((AlbumViewHolder)holder).albumLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name is read back from the view's tag, which is rebound on each
						// bind, so a recycled row opens the album it shows now. The name reaches
						// the fragment under the "SelectedAlbum" key.
						String albumName = (String)v.getTag();
						AppUtils.logVerbose("Album Name : "+albumName);
						Bundle bundle = new Bundle();
						bundle.putString("SelectedAlbum", albumName);
						Fragment fragment = new SongListFragment();
						fragment.setArguments(bundle);
						((HomeActivity)activity).showFragment(fragment, true, "AlbumSongFragment");
					}});

				((AlbumViewHolder)holder).detailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag gives the album name, and the view id gives the adapter position
						// stored at bind time. The position travels through the options to the
						// delete task, which removes that row from items.
						String groupName = (String)v.getTag();
						int position = v.getId();
						showAlbumOptions(groupName, position, true);
					}});
				break;
			case 2:			
				// Same skin rule as the album row, applied to the artist art view.
				String artistSkin = AppUtils.getBackground(activity);
				if(artistSkin!=null){
					if(artistSkin.equalsIgnoreCase("skin_1")||
							artistSkin.equalsIgnoreCase("skin_2")||
							artistSkin.equalsIgnoreCase("skin_6")){
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((ArtistViewHolder)holder).imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
						}else{
							((ArtistViewHolder)holder).imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
						}	
					}else{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((ArtistViewHolder)holder).imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
						}else{
							((ArtistViewHolder)holder).imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
						}
					}
				}

				((ArtistViewHolder)holder).titleView.setText(item.getSong().getArtist());
				// Same plural rule as albums: only counts above 1 read "songs".
				if(item.getArtistSongCount()>1){
					((ArtistViewHolder)holder).countView.setText(item.getArtistSongCount()+" "+"songs");
				}else{
					((ArtistViewHolder)holder).countView.setText(item.getArtistSongCount()+" "+"song");
				}

				((ArtistViewHolder)holder).artistLayout.setTag(item.getSong().getArtist());
				((ArtistViewHolder)holder).detailLayout.setId(position);
				((ArtistViewHolder)holder).detailLayout.setTag(item.getSong().getArtist());

				// Artist rows have no art of their own. The picture is the album art of the item's
				// song, found by its album id.
				String artistArtLocation = "content://media/external/audio/albumart/" + item.getSong().getAlbumId();
				imageLoader.displayImage(artistArtLocation, ((ArtistViewHolder)holder).imageView, MainApplication.displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						((ArtistViewHolder)holder).imageView.setImageResource(R.drawable.tab_artist);
						((ArtistViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						((ArtistViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
						((ArtistViewHolder)holder).imageView.setImageResource(R.drawable.tab_artist);
						((ArtistViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

				});

				((ArtistViewHolder)holder).artistLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the tapped artist name under the "SelectedArtist" key to a new
						// ArtistSongsFragment.
						String artistName = (String)v.getTag();
						AppUtils.logVerbose("Artist Name : "+artistName);
						Bundle bundle = new Bundle();
						bundle.putString("SelectedArtist", artistName);
						Fragment fragment = new ArtistSongsFragment();
						fragment.setArguments(bundle);
						((HomeActivity)activity).showFragment(fragment, true, "ArtistSongFragment");
					}});
				
				((ArtistViewHolder)holder).detailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the shared group options with byAlbum false, so favorites,
						// playlists and deletion all look in the artist map.
						String groupName = (String)v.getTag();
						int position = v.getId();
						showAlbumOptions(groupName, position, false);
					}});
				break;
			case 3:
				// Same skin rule again, applied to the song art view.
				String songSkin = AppUtils.getBackground(activity);
				if(songSkin!=null){
					if(songSkin.equalsIgnoreCase("skin_1")||
							songSkin.equalsIgnoreCase("skin_2")||
							songSkin.equalsIgnoreCase("skin_6")){
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((SongViewHolder)holder).imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
						}else{
							((SongViewHolder)holder).imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
						}	
					}else{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							((SongViewHolder)holder).imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
						}else{
							((SongViewHolder)holder).imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
						}
					}
				}
				// The bound song fills three tags used by the listeners below: detailLayout holds
				// the Song and the row position as its id, and detailsLayout holds the song id,
				// which is autoboxed to Long and unboxed with a (Long) cast on tap.
				Song songItem = item.getSong();
				((SongViewHolder)holder).titleView.setText(songItem.getTitle());
				((SongViewHolder)holder).artistView.setText(songItem.getAlbum());
				((SongViewHolder)holder).detailLayout.setTag(songItem);

				((SongViewHolder)holder).detailLayout.setId(position);
				((SongViewHolder)holder).detailsLayout.setTag(songItem.getId());

				// Album art for the song, with tab_allsong as the placeholder at start and on
				// failure.
				String songArtLocation = "content://media/external/audio/albumart/" + songItem.getAlbumId();
				imageLoader.displayImage(songArtLocation, ((SongViewHolder)holder).imageView, MainApplication.displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						((SongViewHolder)holder).imageView.setImageResource(R.drawable.tab_allsong);
						((SongViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						((SongViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
						((SongViewHolder)holder).imageView.setImageResource(R.drawable.tab_allsong);
						((SongViewHolder)holder).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

				});


				// Get Playing Song Id
				final long playingSongId = AppUtils.getPlayingSongId();
				// A negative id means nothing is playing. Neither branch then runs, so the play
				// layout and background of a recycled row stay as they were.
				if(playingSongId>=0){
					// The matching row shows the play icon tinted white on an orange background.
					// The icon's drawable must be an AnimationDrawable, or the cast below throws.
					if(playingSongId == songItem.getId()){
						// Show Play Icon
						((SongViewHolder)holder).playLayout.setVisibility(View.VISIBLE);
						((SongViewHolder)holder).playIcon.setColorFilter(Color.WHITE);

						// Set Navigation Play Icon Animation
						AnimationDrawable frameAnimation = (AnimationDrawable) ((SongViewHolder)holder).playIcon.getDrawable();

						// The animation follows the global pause flag: stopped while paused,
						// running otherwise.
						if(MainApplication.isPaused){
							frameAnimation.stop();
						}else{
							frameAnimation.start();
						}

						((SongViewHolder)holder).itemView.setBackgroundColor(activity.getResources().getColor(R.color.orange));

					}else{
						((SongViewHolder)holder).playLayout.setVisibility(View.GONE);
						((SongViewHolder)holder).itemView.setBackgroundColor(Color.TRANSPARENT);
					}
				}

				((SongViewHolder)holder).detailsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The song id comes from the tag set at bind time, not from the bound
						// position.
						long songId = (Long)v.getTag();

						// Set Selected Songs as Global Queue
						MainApplication.songList = songs;
						// Clearing the pause flag and setting playImmediately before the service
						// is started or signalled.
						MainApplication.isPaused = false;
						MainApplication.playImmediately = true;

						// Set Selected Song Position
						for( int i=0; i<songs.size(); i++ ) {
							// Finds the tapped song's index in songs, which is now the queue. The
							// loop does not break, so with duplicate ids the last match wins. With
							// no match, currentSongIndex keeps its old value.
							if( songs.get(i).getId() == songId) {
								MainApplication.currentSongIndex = i;
							}
						}

						// Verify Service Running or not
						if(!AppUtils.isServiceRunning(MusicService.class.getName(), activity)) {
							// Service not running: starting it is the whole signal, since nothing
							// else is sent here.
							Intent intent = new Intent(activity, MusicService.class);
							activity.startService(intent);
						}else {
							// The service is running but no song-change handler is registered, so
							// it is stopped and started again instead of being sent a message.
							if(MainApplication.songChangeHandler==null){
								Intent intent = new Intent(activity, MusicService.class);
								activity.stopService(intent);
								activity.startService(intent);
							}else{
								// This message only serves as a null check. A fresh message is
								// sent to make the player load currentSongIndex.
								Message message = MainApplication.songChangeHandler.obtainMessage();
								if(message!=null){
									MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
								}else{
									// Same restart as above, for when the handler gives no
									// message.
									Intent intent = new Intent(activity, MusicService.class);
									activity.stopService(intent);
									activity.startService(intent);
								}
							}
						}

						// Update Player UI
						HomeActivity.updateUI();

						// Update Player Controls
						HomeActivity.updateControls();
						
						// Rebinds every row so the playing-song check above runs again and the
						// highlight moves.
						notifyDataSetChanged();

					}});
				
				((SongViewHolder)holder).detailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// pendingPosition keeps the adapter row for the delete task. The index
						// into songs is found separately by id, for example a song that is row 7
						// here may be index 2 in songs.
						Song song = (Song)v.getTag();
						pendingPosition = v.getId();
						int position = 0;

						for( int i=0; i<songs.size(); i++ ) {
							if( songs.get(i).getId() == song.getId()) {
								// When no song in songs has the id, position stays 0 and the
								// options act on the first song in songs.
								position = i;
								break;
							}
						}

						// canDelete is true, so the delete entry is shown.
						showSongOptions(position, true);

					}});
				
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		// A null items list counts as empty, so nothing is bound.
		return (items==null) ? 0 : items.size();
	}

	// Get View Type for each item
	@Override
	public int getItemViewType(int position) {
		// A null list or null item reports type 0. The header holder is then created, and binding
		// skips the null item.
		if(items!=null){
			ListItem item = items.get(position);
			if(item!=null){
				return item.getType();
			}else{
				return 0;
			}
		}else{
			return 0;
		}
	}

	// Show Song Options Dialog
	private void showSongOptions(final int position, boolean canDelete){
		
		// Show Dialog
		songDialog = new Dialog(activity);
		// Every dialog here is built the same way: no title bar, a transparent window background
		// so the layout's own shape shows, and no closing on an outside touch.
		songDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		songDialog.setContentView(R.layout.custom_list_item_dialog);
		songDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		songDialog.setCanceledOnTouchOutside(false);
		songDialog.show();
		
		// The same custom_list_item_dialog layout also serves showAlbumOptions, which hides the
		// ringtone and details rows instead.
		LinearLayout addToPlaylistLayout = (LinearLayout)songDialog.findViewById(R.id.add_to_playlsit_linearlayout);
		LinearLayout addToFavoriteLayout = (LinearLayout)songDialog.findViewById(R.id.add_to_favorite_linearlayout);
		LinearLayout ringtoneLayout = (LinearLayout)songDialog.findViewById(R.id.ringtone_linearlayout);
		LinearLayout detailsLayout = (LinearLayout)songDialog.findViewById(R.id.details_linearlayout);
		LinearLayout deleteLayout = (LinearLayout)songDialog.findViewById(R.id.delete_linearlayout);
		View deleteView = songDialog.findViewById(R.id.delete_view);
		// The delete row and its divider view are shown or hidden together.
		if(canDelete){
			deleteLayout.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
		}else{
			deleteLayout.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
		}
		LinearLayout closeLayout = (LinearLayout)songDialog.findViewById(R.id.close_linearlayout);

		// Set titles for favorite and playlist
		TextView favoriteTextView = (TextView)songDialog.findViewById(R.id.favorite_title_textview);
		TextView playlistTextView = (TextView)songDialog.findViewById(R.id.playlist_title_textview);

		// The labels are set on each call, because this layout is shared with the group options.
		favoriteTextView.setText(activity.getResources().getString(R.string.add_to_favorite));
		playlistTextView.setText(activity.getResources().getString(R.string.add_to_playlist));

		// Close Dialog
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				songDialog.dismiss();		
			}});

		// Show Add To Playlist Dialog
		addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves the options dialog open. addPlaylistRow closes both dialogs once the song
				// is added.
				showAddToPlaylistDialog(position);
			}});
		
		// Add To Favorite Song
		addToFavoriteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position indexes songs, not items, for example index 2 found by id from the
				// tapped row.
				Song item = songs.get(position);

				if(item!=null){
					long favoriteId = PlayerDatabaseUtils.insertFavoriteSong(item.getId(), activity);
					// PlayerDatabaseUtils returns a positive id for a new favorite. Any other
					// value is shown as "already a favorite".
					if(favoriteId>0){
						String message = activity.getResources().getString(R.string.add_favorite_successfully);
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					}else{
						String message = activity.getResources().getString(R.string.song_exists_favorite);
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					}
				}
				// Closes the options whether or not the insert succeeded.
				songDialog.dismiss();
			}
		});

		ringtoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the confirmation first and then closes the options, so the options dialog
				// is not needed for the ringtone path.
				showRingtoneConfirm(position);
				songDialog.dismiss();
			}
		});

		detailsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the options before opening the details dialog.
				songDialog.dismiss();
				showSongDetails(position);
			}
		});

		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppUtils.logVerbose("Deleted Song Position : "+position);
				songDialog.dismiss();
				// The options close before the confirmation opens. pendingPosition, set on tap,
				// still names the row to remove after deletion.
				confirmDeleteSong(position);
			}
		});

	}

	// Show Ringtone Confirm
	private void showRingtoneConfirm(final int position){
		// Yes/no confirmation that calls setAsRingtone only on yes.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_option_alert_dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		TextView messageView = (TextView)dialog.findViewById(R.id.alert_message_textview);
		// A null song gives a message built from playlist_delete_message with an empty argument,
		// and Yes still calls setAsRingtone.
		Song item = songs.get(position);
		if(item!=null){
			messageView.setText(activity.getResources().getString(R.string.set_ringtone, item.getTitle()));
		}else{
			messageView.setText(activity.getResources().getString(R.string.playlist_delete_message, ""));
		}

		// Yes Button Action
		Button yesButton = (Button) dialog.findViewById(R.id.yes_button);

		// No Button Action
		final Button noButton = (Button) dialog.findViewById(R.id.no_button);

		// No Button Action
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The dialog is closed before setAsRingtone runs, since that may leave the app for
				// the settings screen.
				setAsRingtone(position);
			}
		});

	}

	// Show Song Details
	private void showSongDetails(int position){
		// Read-only dialog that fills text fields from the Song at the given index in songs.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_song_details_dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		TextView songNameTextView = (TextView)dialog.findViewById(R.id.song_name_textview);
		TextView songDurationTextView = (TextView)dialog.findViewById(R.id.song_duration_textview);
		TextView songArtistTextView = (TextView)dialog.findViewById(R.id.song_artist_textview);
		TextView songAlbumTextView = (TextView)dialog.findViewById(R.id.song_album_textview);
		TextView songSizeTextView = (TextView)dialog.findViewById(R.id.song_size_textview);
		TextView songUrlTextView = (TextView)dialog.findViewById(R.id.song_url_textview);

		ImageView songImageView = (ImageView)dialog.findViewById(R.id.song_imageview);
		LinearLayout closeLayout = (LinearLayout)dialog.findViewById(R.id.close_linearlayout);

		// Duration, size and path are shown as the Song's own strings, with no formatting here.
		Song item = songs.get(position);
		if(item!=null){
			String songName = item.getTitle();
			String songDuration = item.getDuration();
			String songArtist = item.getArtist();
			String songAlbum = item.getAlbum();
			String songSize = item.getSize();
			String songUrl = item.getPath();

			AppUtils.logVerbose("Song Name : "+songName);
			AppUtils.logVerbose("Song Duration : "+songDuration);
			AppUtils.logVerbose("Song Artist : "+songArtist);
			AppUtils.logVerbose("Song Album : "+songAlbum);
			AppUtils.logVerbose("Song Size : "+songSize);
			AppUtils.logVerbose("Song Url : "+songUrl);
			int songArt = item.getAlbumId();
			// A local variable shadowing the field, but it is the same singleton loader. It is
			// called without display options or a listener, so there is no placeholder.
			com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			imageLoader.displayImage("content://media/external/audio/albumart/" + songArt,songImageView);

			songNameTextView.setText(songName);
			songDurationTextView.setText(songDuration);
			songArtistTextView.setText(songArtist);
			songAlbumTextView.setText(songAlbum);
			songSizeTextView.setText(songSize);
			songUrlTextView.setText(songUrl);
		}

		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	// Set On Ringtone
	private void setAsRingtone(int position){
		// Marks the song's MediaStore row as a ringtone, notification and alarm sound, then makes
		// it the default ringtone.
		Song item = songs.get(position);
		if(item!=null){

			String path = item.getPath();
			String title = item.getTitle();
			String size = item.getSize();
			String artist = item.getArtist();

			// Besides the ringtone, notification and alarm flags, the row is updated with IS_MUSIC
			// false, the path, title, size and artist, and a fixed "audio/mp3" MIME type.
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.TITLE, title);
			values.put(MediaStore.MediaColumns.SIZE, size);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

			// From Android 6.0 (API 23), writing the default ringtone needs the WRITE_SETTINGS
			// grant, which Settings.System.canWrite checks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(activity.getApplicationContext())) {
					// getContentUriForPath picks the internal or external MediaStore audio table
					// from the file path. The update below matches the row by its DATA column.
					Uri oldRingtone = MediaStore.Audio.Media.getContentUriForPath(path);
					if (oldRingtone != null) {
						// The song's own MediaStore row gets the ringtone flags: deleting the row
						// would delete the song's file with it.
						Uri ringtone = activity.getContentResolver().update(oldRingtone, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path}) > 0
								? ContentUris.withAppendedId(oldRingtone, item.getId()) : null;

						// Any failure while setting the ringtone, a row not found too, is caught
						// and shown as a failure toast.
						try {
							// The default ringtone URI is the table URI with the song's id
							// appended, for example .../audio/media/42 for id 42.
							RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, Objects.requireNonNull(ringtone));
							Toast.makeText(activity, activity.getResources().getString(R.string.set_ringtone_sucess), Toast.LENGTH_LONG).show();
						} catch (Throwable t) {
							AppUtils.logVerbose("Ringtone Error : "+t.getMessage());
							Toast.makeText(activity, activity.getResources().getString(R.string.set_ringtone_fail), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Without the grant, the user is sent to this app's write-settings screen and
					// nothing is set. Setting the ringtone needs another tap after the grant.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			} else {
				// Before API 23 no grant is checked, and the same update and set steps run
				// directly.
				Uri oldRingtone = MediaStore.Audio.Media.getContentUriForPath(path);
				if (oldRingtone != null) {
					Uri ringtone = activity.getContentResolver().update(oldRingtone, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path}) > 0
							? ContentUris.withAppendedId(oldRingtone, item.getId()) : null;

					try {
						// Same handling as the API 23+ branch: a null URI from an unmatched update
						// throws here and ends in the failure toast.
						RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, Objects.requireNonNull(ringtone));
						Toast.makeText(activity, activity.getResources().getString(R.string.set_ringtone_sucess), Toast.LENGTH_LONG).show();
					} catch (Throwable t) {
						AppUtils.logVerbose("Ringtone Error : "+t.getMessage());
						Toast.makeText(activity, activity.getResources().getString(R.string.set_ringtone_fail), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	// Show Add Play list Dialog 
	private void showAddToPlaylistDialog(int position){
		// Builds the playlist picker. The first row creates a new playlist, and it is followed by
		// one row for each stored playlist.
		playlistDialog = new Dialog(activity);
		playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		playlistDialog.setCanceledOnTouchOutside(false);
		playlistDialog.show();

		// Get View
		LinearLayout closeLayout = (LinearLayout)playlistDialog.findViewById(R.id.close_linearlayout);
		
		// Close Dialog
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playlistDialog.dismiss();
				
			}});
		
		String createPlaylist = activity.getResources().getString(R.string.create_playlist);
		LinearLayout linearLayout = (LinearLayout)playlistDialog.findViewById(R.id.add_playlist_linearlayout);
		// -1 marks the create row. addPlaylistRow shows a name box and an add icon for it instead
		// of a title.
		addPlaylistRow(createPlaylist,-1 , linearLayout, position);

		// Show all Play list
		List<Playlist> playlists = MainApplication.getPlaylists();
		// A null or empty playlist list leaves only the create row. Null entries are skipped.
		if(playlists!=null){
			if(playlists.size()>0){
				for( int i = 0; i<playlists.size(); i++) {
					Playlist playlist = playlists.get(i);
					if(playlist!=null){
						addPlaylistRow(playlist.getName(),playlist.getId(), linearLayout, position);
					}
				}
			}
		}
	}

	// Add Play list Row
	private void addPlaylistRow(String name, long playlistId,LinearLayout linearLayout, final int position){
		// Inflated without a parent and attached to the picker's container at the end.
		final RelativeLayout relativeLayout = (RelativeLayout) View.inflate(activity, R.layout.custom_created_playlist_dialog_row, null);
		TextView nameText = (TextView) relativeLayout.findViewById(R.id.playlist_name_textview);
		nameText.setText(name);
		nameText.setTextSize(20f);
		// The playlist id is stored as a boxed Long tag, and the row click reads it back with a
		// (Long) cast.
		nameText.setTag(playlistId);

		final EditText playlistNameEdit = (EditText)relativeLayout.findViewById(R.id.folder_name_edittext);
		ImageView iconView = (ImageView)relativeLayout.findViewById(R.id.icon_imageview);
		// The -1 create row shows the edit box and icon. Real playlist rows show only the name.
		if(playlistId==-1){
			iconView.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);
			playlistNameEdit.setVisibility(View.VISIBLE);
		}else{
			iconView.setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
			playlistNameEdit.setVisibility(View.GONE);
		}

		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is passed as typed, empty included. PlayerDatabaseUtils decides whether
				// the name is accepted.
				String playlistName = playlistNameEdit.getText().toString();

				int playlistId = PlayerDatabaseUtils.insertPlayList(playlistName, activity);

				// A positive id means the playlist was created. It is then added to the in-memory
				// playlist list so later pickers show it without a reload.
				if(playlistId>0){
					// Get Playlist 
					List<Playlist> playlists = MainApplication.getPlaylists();
					Playlist newPlaylist = new Playlist(playlistId,playlistName);
					playlists.add(newPlaylist);

					// The new playlist gets only the song at this index of songs.
					Song song = songs.get(position);

					if(song!=null){
						long songId = song.getId();

						// The playlist id is passed as a string built by concatenation, for
						// example 5 becomes "5".
						long insertId = PlayerDatabaseUtils.insertPlayListSong(songId, ""+playlistId, activity);
						// Check playlist song insert
						if(insertId>0){
							// Both dialogs close only after a positive insert id. Otherwise the
							// picker stays open with no message.
							playlistDialog.dismiss();
							songDialog.dismiss();
							AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.song_added_message));
						}
					}

				}else{
					// Any non-positive id from insertPlayList is shown as "playlist exists".
					AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.playlist_exists_message));
				}

			}
		});

		// A tap anywhere on the row. For the create row, whose tag is -1, it does nothing, so
		// creation happens only through the icon.
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView playlistNameText = (TextView)relativeLayout.findViewById(R.id.playlist_name_textview);
				// Read back from the tag set above. This is the same boxed value, not the id of
				// the view.
				long playlistId = (Long)playlistNameText.getTag();

				if(playlistId!=-1){
					Song song = songs.get(position);
					if(song!=null){
						long insertId = PlayerDatabaseUtils.insertPlayListSong(song.getId(), ""+playlistId, activity);
						
						// Check if song already exists in playlist
						if(insertId==0){
							// An insert result of 0 is treated as "already in this playlist". Only
							// the picker closes, and the song options stay open.
							playlistDialog.dismiss();
							AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.song_exists_message));
						}else{
							// Any other result, negative included, is reported as added, and both
							// dialogs close.
							playlistDialog.dismiss();
							songDialog.dismiss();
							AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.song_added_message));
						}
					}
				}
			}});

		// Add Row View
		linearLayout.addView(relativeLayout);
	}
	
	// Confirm Delete Song
	private void confirmDeleteSong(final int position){
		// A null song shows no dialog, so nothing can be deleted.
		final Song item = songs.get(position);
		if(item!=null){
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_option_alert_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// Set Text
			TextView messageView = (TextView)dialog.findViewById(R.id.alert_message_textview);
			// Reuses the playlist_delete_message string, filled with the song title.
			messageView.setText(activity.getResources().getString(R.string.playlist_delete_message,item.getTitle()));

			// Yes Button Action
			Button yesButton = (Button) dialog.findViewById(R.id.yes_button);

			// No Button Action
			final Button noButton = (Button) dialog.findViewById(R.id.no_button);

			// No Button Action
			noButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			yesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Closes the confirmation and starts the background delete for this index in
					// songs.
					deleteSong(position);
				}
			});
		}
	}
	
	// Delete Song
	private void deleteSong(int position){
		// Runs the delete off the main thread. The result is handled in onPostExecute on the main
		// thread.
		new DeleteSongTask(position).execute();
	}
	
	// Async Task for Delete Song
	class DeleteSongTask extends AsyncTask<Void, Void, Boolean>{

		/**
		 * Index into songs, captured when the task is built.
		 */
		int position = -1;
		// The deleted song's place in the queue, -1 when it is not queued
		int queueIndex = -1;
		/**
		 * Set only when MediaStore reported a deleted row. onPostExecute compares its id with the
		 * current song.
		 */
		private Song deletedSong = null;
		/**
		 * Names of album, artist and folder groups that this delete left empty. Their keys are
		 * removed from the shared maps after all three scans are done.
		 */
		private List<String> albumNames = new ArrayList<String>();
		private List<String> artistNames = new ArrayList<String>();
		private List<String> folderNames = new ArrayList<String>();
		
		public DeleteSongTask(int position){
			this.position = position;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// All MediaStore and database deletes and all pruning of shared lists and maps happen
			// here, on the background thread.
			return deleteSongFile(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showDeleteSongResult(result);
		}

		// Delete Selected Song from phone
		protected Boolean deleteSongFile(Void... params){
			boolean isDeleted = false;
			// A null song skips everything and returns false, which shows the "not deleted"
			// message.
			Song item = songs.get(position);
			if(item!=null){
				try{
					String path = item.getPath();
					// Doubles each single quote so the path stays one SQL string literal, for
					// example O'Brien becomes O''Brien.
					path = path.replaceAll("'", "''");
					// Deletes the MediaStore row whose DATA column equals the path. Any count
					// above 0 counts as success.
					int rowsDeleted = activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "='" + path + "'", null);
					if (rowsDeleted > 0) {
						isDeleted = true;
						deletedSong = item;
						// The queue index must be read now, while the song is still queued. It is
						// removed from the queue further down, and indexOf would then return -1.
						queueIndex = MainApplication.songList.indexOf(item);
					}
					
					if(isDeleted){
						// Delete from favorite
						long favoriteId = PlayerDatabaseUtils.deleteFavoriteSong(item.getId(), activity);
						if(favoriteId>0){
							MainApplication.getFavoriteSongs().remove(item);
						}
						// Delete from playlist 
						long playlistId = PlayerDatabaseUtils.deletePlayListSongsBySongId(item.getId(), activity);
						if(playlistId>0){
							MainApplication.refreshPlaylists(activity);
						}

						// Delete from recent
						long recentId = PlayerDatabaseUtils.deleteRecentPlaySong(item.getId(), activity);
						if(recentId>0){
							MainApplication.getRecentPlaySongList().remove(item);
						}
						
						// Delete from album hash map list
						Map<String, List<Song>> albums = MainApplication.getAlbumMap();
						if(albums!=null){
							Set<String> album = albums.keySet();
							Iterator<String> iterator = album.iterator();
							while (iterator.hasNext()) {
								String albumName = iterator.next();
								List<Song> albumSongs = albums.get(albumName);
								if(albumSongs!=null){
									if(albumSongs.contains(item)){
										albumSongs.remove(item);
										if(albumSongs.size()==0){
											albumNames.add(albumName);
										}
										break;
									}
								}
							}
						}
						
						// Delete from artist hash map list
						Map<String, List<Song>> artists = MainApplication.getArtistMap();
						if(artists!=null){
							Set<String> artist = artists.keySet();
							Iterator<String> iterator = artist.iterator();
							while (iterator.hasNext()) {
								String artistName = iterator.next();
								List<Song> artistSongs = artists.get(artistName);
								if(artistSongs!=null){
									if(artistSongs.contains(item)){
										artistSongs.remove(item);
										if(artistSongs.size()==0){
											artistNames.add(artistName);
										}
										break;
									}
								}
							}
						}
						
						// Delete from folders hash map list
						Map<String, List<Song>> folders = MainApplication.getFolderMap();
						if(folders!=null){
							Set<String> folder = folders.keySet();
							Iterator<String> iterator = folder.iterator();
							while (iterator.hasNext()) {
								String folderName = iterator.next();
								List<Song> folderSongs = folders.get(folderName);
								if(folderSongs!=null){
									if(folderSongs.contains(item)){
										folderSongs.remove(item);

										if(folderSongs.size()==0){
											folderNames.add(folderName);
										}
										break;
									}
								}
							}
						}
						
						// Delete from song list
						List<Song> allSongs = MainApplication.getAllSongs();
						// Removes the song from the global all-songs list, which is checked after
						// the result to decide whether the player stops.
						if(allSongs!=null){
							if(allSongs.contains(item)){
								allSongs.remove(item);
							}
						}
						
						// The found songs a later tap queues
						songs.remove(item);

						// Removes the song from the play queue. This may already have happened
						// through songs if both are the same list.
						List<Song> queue = MainApplication.songList;
						if(queue!=null){
							if(queue.size()>0){
								if(queue.contains(item)){
									queue.remove(item);
								}
							}
						}

						// Delete from playlist songs
						List<Song> playlistSongs = MainApplication.playlistSongs;
						if(playlistSongs!=null){
							if(playlistSongs.size()>0){

								// Remove from playlist songs
								if(playlistSongs.contains(item)){
									playlistSongs.remove(item);
								}
							}
						}
					}
					
					// Delete Artist Songs from artist map
					if(artistNames!=null){
						if(artistNames.size()>0){
							AppUtils.logVerbose("Deleted Artist Name List size : "+artistNames.size());
							Map<String, List<Song>> artists = MainApplication.getArtistMap();
							for(int j = 0; j<artistNames.size(); j++){
								String artist = artistNames.get(j);
								if(artists.containsKey(artist)){
									artists.remove(artist);
								}
							}	
						}
					}
					
					// Delete Folder Songs from folder map
					if(folderNames!=null){
						if(folderNames.size()>0){
							AppUtils.logVerbose("Deleted Folder Name List size : "+folderNames.size());
							Map<String, List<Song>> folders = MainApplication.getFolderMap();
							for(int j = 0; j<folderNames.size(); j++){
								String folder = folderNames.get(j);
								if(folders.containsKey(folder)){
									folders.remove(folder);
								}
							}	
						}
					}
					
					// Delete Album Songs from album map
					if(albumNames!=null){
						if(albumNames.size()>0){
							AppUtils.logVerbose("Deleted Album Name List size : "+albumNames.size());
							Map<String, List<Song>> albums = MainApplication.getAlbumMap();
							for(int j = 0; j<albumNames.size(); j++){
								String album = albumNames.get(j);
								if(albums.containsKey(album)){
									albums.remove(album);
								}
							}	
						}
					}
				}catch(Exception e){
					isDeleted = false;
				}
			}
			return isDeleted;
		}

		// Show Delete Song Result
		protected void showDeleteSongResult(Boolean result){
			// Runs on the main thread. The queue index and the shown rows are updated only after a
			// successful delete.
			if(result){
				if(deletedSong!=null){
					// The id is narrowed to int to compare it with MainApplication.currentSongId.
					int songId = (int)deletedSong.getId();

					if(songId==MainApplication.currentSongId){

						// With fewer than 2 songs left in the queue, or with currentSongIndex past
						// the end after removal, playback restarts from index 0.
						if(MainApplication.songList.size()<2) {
							// Example: one song left in the queue, so index 0 is that song.
							MainApplication.currentSongIndex = 0;
						}else if(MainApplication.currentSongIndex>=MainApplication.songList.size()){
							// Example: the last of 5 songs, index 4, was deleted and 4 songs
							// remain, so index 4 is past the end and playback goes back to 0.
							MainApplication.currentSongIndex = 0;
						}
						// The first message only serves as a null check. A second, fresh message
						// is what gets sent, so the player handler is told to play the song now at
						// currentSongIndex.
						// An emptied queue has nothing to play; it is stopped below.
						Message message = MainApplication.songChangeHandler.obtainMessage();
						if(message!=null && MainApplication.songList.size()>0){
							MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());	
						}
					}else{
						// currentSongIndex moves back one only when the deleted song was queued
						// before it. For example, with the current song at 5, deleting the song
						// at 2 makes it 4.
						if(queueIndex>-1 && queueIndex<MainApplication.currentSongIndex){
							MainApplication.currentSongIndex -=1;
						}
					}

				}
				// Removes the row that was tapped for options. pendingPosition is then reset so a
				// later delete cannot remove the same position again.
				if(pendingPosition>=0){
					items.remove(pendingPosition);
					pendingPosition = -1;
				}
				SearchAdapter.this.notifyDataSetChanged();
				AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.song_delete_message));

				//Check For Player Queue
				if(MainApplication.getAllSongs().size()==0 || MainApplication.songList.size()==0){
					MainApplication.songList.clear();
					AppUtils.savePreference("selected_list", MainApplication.songList, activity);
					AppUtils.savePreference("selected_position", -1, activity);

					// Destroy Service 
					Intent intent = new Intent(activity, MusicService.class);
					activity.stopService(intent);
					HomeActivity.updateUI();
				}
			}else{
				// Shown whenever doInBackground returned false. The rows and queue index are left
				// untouched.
				AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.song_not_delete_message));
			}
		}
	}
	
	// Show Album or Artist Options Dialog
	private void showAlbumOptions(final String groupName, final int position, final boolean byAlbum){
		// Opens the same options dialog as a song, but for a whole album or artist, with byAlbum
		// choosing the map.
		AppUtils.logVerbose("Selected Album : "+groupName);
		// Show Dialog
		songDialog = new Dialog(activity);
		songDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		songDialog.setContentView(R.layout.custom_list_item_dialog);
		songDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		songDialog.setCanceledOnTouchOutside(false);
		songDialog.show();

		LinearLayout addToPlaylistLayout = (LinearLayout)songDialog.findViewById(R.id.add_to_playlsit_linearlayout);
		LinearLayout addToFavoriteLayout = (LinearLayout)songDialog.findViewById(R.id.add_to_favorite_linearlayout);
		LinearLayout ringtoneLayout = (LinearLayout)songDialog.findViewById(R.id.ringtone_linearlayout);
		// Ringtone and details apply only to a single song, so those rows are hidden. The delete
		// row keeps its layout visibility, since it is not toggled here.
		ringtoneLayout.setVisibility(View.GONE);
		LinearLayout detailsLayout = (LinearLayout)songDialog.findViewById(R.id.details_linearlayout);
		detailsLayout.setVisibility(View.GONE);
		LinearLayout closeLayout = (LinearLayout)songDialog.findViewById(R.id.close_linearlayout);
		LinearLayout deleteLayout = (LinearLayout)songDialog.findViewById(R.id.delete_linearlayout);

		// Close Dialog
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				songDialog.dismiss();		
			}});

		// Show Add To Playlist Dialog
		addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves the options dialog open. The group playlist rows close it after a
				// successful add.
				showAddToPlaylistForGroup(groupName, byAlbum);
			}});

		// Add All Album Songs to favorite playlist
		addToFavoriteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks up the group by name in the album or artist map and tries to add each song
				// as a favorite.
				if(byAlbum){
					if(groupName!=null){
						if(albumSongs!=null){
							List<Song> songItems = albumSongs.get(groupName);
							if(songItems!=null){
								boolean isInserted = false;
								for(int i = 0; i<songItems.size(); i++){
									Song song = songItems.get(i);
									if(song!=null){
										long favoriteId = PlayerDatabaseUtils.insertFavoriteSong(song.getId(), activity);
										if(favoriteId>0){
											// One new favorite is enough for the success toast.
											// For example, a 10-song album where 9 are already
											// favorites still shows it.
											isInserted = true;
										}
									}
								}
								// When every song was already a favorite, no toast is shown, and
								// the dialog still closes below.
								if(isInserted){
									String message = activity.getResources().getString(R.string.album_add_favorite_successfully);
									Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}else{
					if(groupName!=null){
						if(artistSongs!=null){
							List<Song> songItems = artistSongs.get(groupName);
							if(songItems!=null){
								boolean isInserted = false;
								for(int i = 0; i<songItems.size(); i++){
									Song song = songItems.get(i);
									if(song!=null){
										long favoriteId = PlayerDatabaseUtils.insertFavoriteSong(song.getId(), activity);
										if(favoriteId>0){
											isInserted = true;
										}
									}
								}
								if(isInserted){
									String message = activity.getResources().getString(R.string.artist_add_favorite_successfully);
									Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
				// Closes the options in every case, including a missing group name or missing
				// group.
				songDialog.dismiss();
			}
		});

		// Delete Group
		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null name, the tap does nothing and the options stay open.
				if(groupName!=null){
					songDialog.dismiss();
					confirmDeleteGroup(groupName, position, byAlbum);
				}
			}
		});
	}
	
	// Show Add Play list Dialog 
	private void showAddToPlaylistForGroup(final String groupName, final boolean byAlbum){
		// Same picker as for a single song, but each row adds every song of the group.
		playlistDialog = new Dialog(activity);
		playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		playlistDialog.setCanceledOnTouchOutside(false);
		playlistDialog.show();

		// Get View
		LinearLayout closeLayout = (LinearLayout)playlistDialog.findViewById(R.id.close_linearlayout);
		
		// Close Dialog
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playlistDialog.dismiss();
				
			}});

		String createPlaylist = activity.getResources().getString(R.string.create_playlist);
		LinearLayout linearLayout = (LinearLayout)playlistDialog.findViewById(R.id.add_playlist_linearlayout);
		// The -1 create row comes first, followed by one row for each stored, non-null playlist.
		addGroupPlaylistRow(createPlaylist,-1, linearLayout, groupName, byAlbum);

		// Show all Play list
		List<Playlist> playlists = MainApplication.getPlaylists();
		if(playlists!=null){
			if(playlists.size()>0){
				for( int i = 0; i<playlists.size(); i++) {
					Playlist playlist = playlists.get(i);
					if(playlist!=null){
						addGroupPlaylistRow(playlist.getName(),playlist.getId(), linearLayout, groupName, byAlbum);
					}
				}
			}
		}
	}
	
	// Add Play list Row
	private void addGroupPlaylistRow(String name, long playlistId,LinearLayout linearLayout, final String groupName, final boolean byAlbum){
		// Same row layout and -1 create-row convention as addPlaylistRow.
		final RelativeLayout relativeLayout = (RelativeLayout) View.inflate(activity, R.layout.custom_created_playlist_dialog_row, null);
		TextView nameText = (TextView) relativeLayout.findViewById(R.id.playlist_name_textview);
		nameText.setText(name);
		nameText.setTextSize(20f);
		nameText.setTag(playlistId);

		final EditText playlistNameEdit = (EditText)relativeLayout.findViewById(R.id.folder_name_edittext);
		ImageView iconView = (ImageView)relativeLayout.findViewById(R.id.icon_imageview);
		if(playlistId==-1){
			iconView.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);
			playlistNameEdit.setVisibility(View.VISIBLE);
		}else{
			iconView.setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
			playlistNameEdit.setVisibility(View.GONE);
		}

		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String playlistName = playlistNameEdit.getText().toString();

				// A positive id means the playlist was created. It is cached, and then the group's
				// songs are added to it.
				int playlistId = PlayerDatabaseUtils.insertPlayList(playlistName, activity);

				if(playlistId>0){
					// Get Playlist 
					List<Playlist> playlists = MainApplication.getPlaylists();
					Playlist newPlaylist = new Playlist(playlistId,playlistName);
					playlists.add(newPlaylist);

					// A null group name creates the playlist but adds nothing and closes nothing.
					if(groupName!=null){
						boolean isInserted = false;

						if(byAlbum){
							if(albumSongs!=null){
								List<Song> songItems = albumSongs.get(groupName);
								if(songItems!=null){
									for(int i = 0; i<songItems.size(); i++){
										Song song = songItems.get(i);
										if(song!=null){
											long songId = song.getId();
											// Each song of the group is inserted on its own. One
											// positive result marks the group as added.
											long insertId = PlayerDatabaseUtils.insertPlayListSong(songId, ""+playlistId, activity);
											if(insertId>0){
												isInserted = true;
											}
										}
									}
									// Both dialogs close only if at least one song was added.
									// Otherwise the picker stays open with no message.
									if(isInserted){
										playlistDialog.dismiss();
										songDialog.dismiss();
										AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.album_song_added_message));
									}
								}
							}
						}else{
							if(artistSongs!=null){
								List<Song> songItems = artistSongs.get(groupName);
								if(songItems!=null){
									for(int i = 0; i<songItems.size(); i++){
										Song song = songItems.get(i);
										if(song!=null){
											long songId = song.getId();
											long insertId = PlayerDatabaseUtils.insertPlayListSong(songId, ""+playlistId, activity);
											if(insertId>0){
												isInserted = true;
											}
										}
									}
									if(isInserted){
										playlistDialog.dismiss();
										songDialog.dismiss();
										AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.artist_song_added_message));
									}
								}
							}
						}
					}

				}else{
					// A non-positive id from insertPlayList is shown as "playlist exists", and
					// nothing is added.
					AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.playlist_exists_message));
				}

			}
		});

		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView playlistNameText = (TextView)relativeLayout.findViewById(R.id.playlist_name_textview);
				// The boxed playlist id stored as the name view's tag. It is -1 for the create
				// row, which makes the tap do nothing.
				long playlistId = (Long)playlistNameText.getTag();

				if(playlistId!=-1){

					if(groupName!=null){
						boolean isInserted = false;

						if(byAlbum){
							if(albumSongs!=null){
								List<Song> songItems = albumSongs.get(groupName);
								if(songItems!=null){
									for(int i = 0; i<songItems.size(); i++){
										Song song = songItems.get(i);
										if(song!=null){
											long songId = song.getId();
											long insertId = PlayerDatabaseUtils.insertPlayListSong(songId, ""+playlistId, activity);
											if(insertId>0){
												isInserted = true;
											}
										}
									}
									// One added song is enough for the success message. For
									// example, 2 new songs out of 8 report the album as added.
									if(isInserted){
										playlistDialog.dismiss();
										songDialog.dismiss();
										AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.album_song_added_message));
									}else{
										playlistDialog.dismiss();
										AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.song_exists_message));
									}
								}
							}
						}else{
							if(artistSongs!=null){
								List<Song> songItems = artistSongs.get(groupName);
								if(songItems!=null){
									for(int i = 0; i<songItems.size(); i++){
										Song song = songItems.get(i);
										if(song!=null){
											long songId = song.getId();
											long insertId = PlayerDatabaseUtils.insertPlayListSong(songId, ""+playlistId, activity);
											if(insertId>0){
												isInserted = true;
											}
										}
									}
									// Same rule for artists: at least one added song closes both
									// dialogs.
									if(isInserted){
										playlistDialog.dismiss();
										songDialog.dismiss();
										AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.artist_song_added_message));
									}else{
										playlistDialog.dismiss();
										AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.song_exists_message));
									}
								}
							}
						}
					}
				}
			}});

		// Add Row View
		linearLayout.addView(relativeLayout);
	}
	
	// Confirm Delete Group
	private void confirmDeleteGroup(final String groupName, final int position, final boolean byAlbum){
		// Same yes/no layout as the single-song delete, filled with the group name.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_option_alert_dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Set Text
		TextView messageView = (TextView)dialog.findViewById(R.id.alert_message_textview);
		messageView.setText(activity.getResources().getString(R.string.playlist_delete_message,groupName));

		// Yes Button Action
		Button yesButton = (Button) dialog.findViewById(R.id.yes_button);

		// No Button Action
		final Button noButton = (Button) dialog.findViewById(R.id.no_button);

		// No Button Action
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// position is the row of the group in items, read from the detail view's id. The
				// task removes that row after deleting.
				deleteGroup(groupName, position, byAlbum);
			}
		});
	}

	// Delete Group
	private void deleteGroup(String groupName, int position, final boolean byAlbum){
		// The group's songs are deleted in the background while a loading dialog is shown.
		new DeleteAlbumArtistTask(groupName, position, byAlbum).execute();
	}

	// Async Task for Delete Album or Artist Songs
	class DeleteAlbumArtistTask extends AsyncTask<Void, Void, Boolean>{

		/**
		 * Name of the album or artist, used as the key into the matching map.
		 */
		String groupName = null;
		/**
		 * Adapter position of the group's row. -1 skips all list and queue clean-up after the
		 * delete.
		 */
		int listPosition = -1;
		private boolean byAlbum = false;
		private LoadingDialog progressDialog = null;
		/**
		 * Created fresh in doInBackground. It holds only the songs whose MediaStore row was
		 * actually deleted.
		 */
		private List<Song> deletedSongs = null;
		/**
		 * Emptied group names, removed from the shared maps after the loop, as in DeleteSongTask.
		 */
		private List<String> deletedAlbums = new ArrayList<String>();
		private List<String> deletedArtists = new ArrayList<String>();
		private List<String> deletedFolders = new ArrayList<String>();

		public DeleteAlbumArtistTask(String groupName, int listPosition, boolean byAlbum){
			this.groupName = groupName;
			this.listPosition = listPosition;
			this.byAlbum = byAlbum;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the loading dialog is showing
			// while the files are deleted.
			super.onPreExecute();
			if(progressDialog==null){
				progressDialog = new LoadingDialog(activity);
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return deleteGroupSongs(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showDeleteResult(result);
		}

		/**
		 * Returns true if every file of the group was deleted, and collects the songs whose file
		 * was deleted in deletedSongs.
		 */
		protected Boolean deleteGroupSongs(Void... params){
			// Reset on each run, so onPostExecute sees only this run's deletions.
			deletedSongs = new ArrayList<Song>();
			boolean isAllDeleted = false;
			try{
				// Get Group Songs
				List<Song> groupSongs = new ArrayList<Song>();
				 // The group's songs are copied into a new list. The map's own list loses each
				 // song inside the loop below, and iterating that list directly would skip
				 // entries.
				 if(byAlbum && albumSongs!=null){
		                	groupSongs.addAll(albumSongs.get(groupName));
		            }else if(artistSongs!=null){
		                	groupSongs.addAll(artistSongs.get(groupName));
		            }
				 
				if(groupSongs!=null){
					for(int i = 0; i<groupSongs.size(); i++){
						// Logs the group size once per song, not once per group.
						AppUtils.logVerbose("Deleted Album Song List Size : "+groupSongs.size());
						Song item = groupSongs.get(i);
						if(item!=null){
							String path = item.getPath();
							path = path.replaceAll("'", "''");
							// Same quote doubling and DATA match as the single delete, one song at
							// a time.
							int rowsDeleted = activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "='" + path + "'", null);
							if (rowsDeleted > 0) {
								isAllDeleted = true;
							}
							// isAllDeleted stays true once any file has been deleted, so each
							// song is handled as deleted by its own row count.
							if(rowsDeleted > 0){
								deletedSongs.add(item);
								// A song queued above the playing one moves it up by one.
								int queueIndex = MainApplication.songList.indexOf(item);
								if(queueIndex>-1 && queueIndex<MainApplication.currentSongIndex){
									MainApplication.currentSongIndex -=1;
								}
								AppUtils.logVerbose("Added Deleted Album Song List Size : "+deletedSongs.size());
								// Delete from favorite
								long favoriteId = PlayerDatabaseUtils.deleteFavoriteSong(item.getId(), activity);
								if(favoriteId>0){
									MainApplication.getFavoriteSongs().remove(item);
								}
								// Delete from playlist 
								long playlistId = PlayerDatabaseUtils.deletePlayListSongsBySongId(item.getId(), activity);
								if(playlistId>0){
									MainApplication.refreshPlaylists(activity);
								}

								// Delete from recent
								long recentId = PlayerDatabaseUtils.deleteRecentPlaySong(item.getId(), activity);
								if(recentId>0){
									MainApplication.getRecentPlaySongList().remove(item);
								}

								// Delete from album hash map list
								Map<String, List<Song>> albums = MainApplication.getAlbumMap();
								if(albums!=null){
									Set<String> album = albums.keySet();
									Iterator<String> iterator = album.iterator();
									while (iterator.hasNext()) {
										String albumName = iterator.next();
										// This local albumSongs hides the adapter's field of the
										// same name inside the loop.
										List<Song> albumSongs = albums.get(albumName);
										if(albumSongs!=null){
											if(albumSongs.contains(item)){
												// Emptied album keys are collected and removed
												// after the loop, as for artists and folders.
												albumSongs.remove(item);
												if(albumSongs.size()==0){
													deletedAlbums.add(albumName);
												}
												break;
											}
										}
									}
								}

								// Delete from artist hash map list
								Map<String, List<Song>> artists = MainApplication.getArtistMap();
								if(artists!=null){
									Set<String> artist = artists.keySet();
									Iterator<String> iterator = artist.iterator();
									while (iterator.hasNext()) {
										String artistName = iterator.next();
										List<Song> artistSongs = artists.get(artistName);
										if(artistSongs!=null){
											if(artistSongs.contains(item)){
												artistSongs.remove(item);

												if(artistSongs.size()==0){
													deletedArtists.add(artistName);
												}
												break;
											}
										}
									}
								}

								// Delete from folders hash map list
								Map<String, List<Song>> folders = MainApplication.getFolderMap();
								if(folders!=null){
									Set<String> folder = folders.keySet();
									Iterator<String> iterator = folder.iterator();
									while (iterator.hasNext()) {
										String folderName = iterator.next();
										List<Song> folderSongs = folders.get(folderName);
										if(folderSongs!=null){
											if(folderSongs.contains(item)){
												folderSongs.remove(item);

												if(folderSongs.size()==0){
													deletedFolders.add(folderName);
												}
												break;
											}
										}
									}
								}

								// Delete from song list
								List<Song> allSongs = MainApplication.getAllSongs();
								if(allSongs!=null){
									if(allSongs.contains(item)){
										allSongs.remove(item);
									}
								}

								// The found songs a later tap queues
								songs.remove(item);

								// Removes each deleted song from the queue right after the index
								// adjustment above, which the next song's indexOf depends on.
								List<Song> queue = MainApplication.songList;
								if(queue!=null){
									if(queue.size()>0){
										if(queue.contains(item)){
											queue.remove(item);
										}
									}
								}
								// Delete from playlist songs
								List<Song> playlistSongs = MainApplication.playlistSongs;
								if(playlistSongs!=null){
									if(playlistSongs.size()>0){

										// Remove from playlist songs
										if(playlistSongs.contains(item)){
											playlistSongs.remove(item);
										}
									}
								}
							}
						}
					}
					
					// Delete Artist Songs from artist map
					if(deletedArtists!=null){
						// Emptied artist keys are removed only after every song has been handled.
						if(deletedArtists.size()>0){
							AppUtils.logVerbose("Deleted Artist Name List size : "+deletedArtists.size());
							Map<String, List<Song>> artists = MainApplication.getArtistMap();
							for(int j = 0; j<deletedArtists.size(); j++){
								String artist = deletedArtists.get(j);
								if(artists.containsKey(artist)){
									artists.remove(artist);
								}
							}	
						}
					}
					
					// Delete Album Songs from album map
					if(deletedAlbums.size()>0){
						Map<String, List<Song>> albums = MainApplication.getAlbumMap();
						for(int j = 0; j<deletedAlbums.size(); j++){
							albums.remove(deletedAlbums.get(j));
						}
					}

					// Delete Folder Songs from folder map
					if(deletedFolders!=null){
						// Emptied folder keys are removed the same way.
						if(deletedFolders.size()>0){
							AppUtils.logVerbose("Deleted Folder Name List size : "+deletedFolders.size());
							Map<String, List<Song>> folders = MainApplication.getFolderMap();
							for(int j = 0; j<deletedFolders.size(); j++){
								String folder = deletedFolders.get(j);
								if(folders.containsKey(folder)){
									folders.remove(folder);
								}
							}	
						}
					}
				}
				// True only if at least one row was deleted and every song of the group was
				// deleted. For example, 3 of 4 gives false, and those 3 songs stay removed
				// everywhere.
				isAllDeleted = isAllDeleted && deletedSongs.size() == groupSongs.size();
			}catch(Exception e){
				// An exception reports failure. Deletes and pruning done before it are not undone.
				isAllDeleted = false;
			}
			return isAllDeleted;
		}
		
		// Show Delete Result
		protected void showDeleteResult(Boolean result){
			// Closes the loading dialog first, on the main thread, whatever the result.
			if(progressDialog!=null){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			if(result){
				if(deletedSongs!=null){
					if(deletedSongs.size()>0){
						AppUtils.logVerbose("Deleted Song List Size : "+deletedSongs.size());
						boolean isCurrent = false;
						// Checks whether any deleted song was the current one, using the same int
						// comparison as the single delete.
						for(int i = 0; i<deletedSongs.size(); i++){

							if((int)deletedSongs.get(i).getId()==MainApplication.currentSongId){
								isCurrent = true;
							}
						}


						if(isCurrent){
							// Same index rules as the single delete: fewer than 2 queued songs, or
							// an index past the end, restart from 0. The index was already shifted
							// for earlier deleted songs in doInBackground.
							if(MainApplication.songList.size()<2) {
								MainApplication.currentSongIndex = 0;
							}else if(MainApplication.currentSongIndex>=MainApplication.songList.size()){
								MainApplication.currentSongIndex = 0;
							}
							// An emptied queue has nothing to play; it is stopped below.
							Message message = MainApplication.songChangeHandler.obtainMessage();
							// Sends a fresh message only while songs remain queued. An empty queue
							// is handled by the stop below.
							if(message!=null && MainApplication.songList.size()>0){
								MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());	
							}
						}
					}
				}
				if(listPosition>-1){
					if(byAlbum){
						// Drops the group key from the adapter's map. It may already be gone from
						// the empty-group pruning, and then this does nothing.
						albumSongs.remove(groupName);
					}else{
						artistSongs.remove(groupName);
					}
					// Removes the group's own row first, and then the song rows of the deleted
					// songs.
					items.remove(listPosition);
					// The rows of the group's songs go too
					for(int i = items.size()-1; i>=0; i--){
						// Only song rows (type 3) whose Song is in deletedSongs go. Matching uses
						// Song's equals through contains.
						if(items.get(i).getType()==3 && deletedSongs.contains(items.get(i).getSong())){
							items.remove(i);
						}
					}
					SearchAdapter.this.notifyDataSetChanged();

					//Check For Player Queue
					if(MainApplication.getAllSongs().size()==0 || MainApplication.songList.size()==0){
						MainApplication.songList.clear();
						AppUtils.savePreference("selected_list", MainApplication.songList, activity);
						AppUtils.savePreference("selected_position", -1, activity);

						// Destroy Service 
						Intent intent = new Intent(activity, MusicService.class);
						activity.stopService(intent);
						HomeActivity.updateUI();
					}
				}

				// The success message depends on whether an album or an artist was deleted.
				if(byAlbum){
					AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.album_delete_message));
				}else{
					AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.artist_delete_message));
				}

			}else{
				// Shown for any false result, including a partial delete. The rows, queue index
				// and group keys are then left unchanged here.
				if(byAlbum){
					AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.album_not_delete_message));
				}else{
					AppUtils.showAlertDialog(activity, activity.getResources().getString(R.string.artist_not_delete_message));
				}

			}
		}
	}

}
