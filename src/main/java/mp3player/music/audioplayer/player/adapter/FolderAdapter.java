/*
 * Shows one list row per media folder, with the folder name, its song count, its path and an
 * album-art cover, and runs actions on all of that folder's songs. Tapping a row opens an options
 * dialog: add every song to favorites, add them to an existing or newly created playlist, or
 * delete the folder after a yes/no confirmation. Deletion runs in DeleteFolderTask. Its background
 * step removes each song from the media store and from the song maps and lists held by
 * MainApplication. Its UI step then drops the folder's row, updates playback state and the tab
 * title, and reports the result. The three row lists are parallel and must stay aligned by index.
 */
package mp3player.music.audioplayer.player.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.LoadingDialog;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

public class FolderAdapter extends BaseAdapter {
	
	/**
	 * Parallel lists indexed by row position: entry i of folderNames, folderPaths and albumIds all
	 * describe the same folder. folderNames.get(i) is also the key into songsByFolder.
	 */
	private List<String> folderNames = null;
	private List<String> folderPaths = null;
	private List<Integer> albumIds = null;
	private LayoutInflater inflater;
	private FragmentActivity activity;
	private ImageLoader imageLoader;
	/**
	 * Hold the most recently shown dialogs, so the playlist handlers can dismiss both the playlist
	 * picker and the folder options dialog after a successful add.
	 */
	private Dialog playlistDialog = null;
	private Dialog folderDialog = null;
	/**
	 * Recreated at the start of each delete run. It collects the songs whose media store row was
	 * removed; onDeleteResult reads it to check whether the playing song went away.
	 */
	private List<Song> deletedSongs = null;
	/**
	 * Names of album and artist lists that became empty during deletion. Their keys are removed
	 * from the maps only after the per-song loop has finished.
	 */
	private List<String> deletedAlbums = new ArrayList<String>();
	private List<String> deletedArtists = new ArrayList<String>();
	/**
	 * Folder name to songs. getView reads the size of the entry for every row, so each name in
	 * folderNames must be a key here or binding the row throws a NullPointerException.
	 */
	private TreeMap<String, List<Song>> songsByFolder = MainApplication.getFolderMap();
	/**
	 * Shared by onPreExecute and onDeleteResult: created and shown only when null, then dismissed
	 * and set back to null when the task finishes.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Keeps references to the caller's lists rather than copies, so the row removals in
	 * onDeleteResult also change the lists the caller passed in.
	 */
	public FolderAdapter(List<String> folderNames, List<String> folderPaths, List<Integer> albumIds,
			Context context, FragmentActivity activity) {
		this.folderNames = folderNames;
		this.folderPaths = folderPaths;
		this.albumIds = albumIds;
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * The row count follows folderNames alone, so folderPaths and albumIds must hold at least as
	 * many entries.
	 */
	@Override
	public int getCount() {
		return this.folderNames.size();
	}

	@Override
	public Object getItem(final int position) {
		return getFolderName(position);
	}
	
	public String getFolderName(final int position) {
		return this.folderNames.get(position);
	}

	/**
	 * Every row reports id 0, so rows cannot be told apart by item id.
	 */
	@Override
	public long getItemId(final int position) {
		return 0;
	}
	
	/**
	 * Recycles row views through a ViewHolder stored in the view tag, inflating the layout only
	 * when no view is passed in. Everything below the inflate step runs on every bind, so a
	 * recycled row always shows its current folder.
	 */
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = this.inflater.inflate(R.layout.custom_music_list_row, null);
			viewHolder.titleView = (TextView) view.findViewById(R.id.song_title_textview);
			viewHolder.coverView = (ImageView) view.findViewById(R.id.song_imageview);
			viewHolder.titleView.setTypeface(AppUtils.getTypeface());
			viewHolder.artistView = (TextView) view.findViewById(R.id.song_artist_textview);
			viewHolder.artistView.setTypeface(AppUtils.getTypeface());
			viewHolder.rowLayout = (RelativeLayout)view.findViewById(R.id.song_detail_relativelayout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Skins 1, 2 and 6 get custom_layout_selector, and any other non-null theme gets the light
		// variant. A null theme leaves whatever background the recycled view already had.
		String theme = AppUtils.getBackground(activity);
		if (theme != null) {
			if (theme.equalsIgnoreCase("skin_1") || theme.equalsIgnoreCase("skin_2")
					|| theme.equalsIgnoreCase("skin_6")) {
				// setBackground exists only from API 16 (Jelly Bean), so older versions fall back
				// to the deprecated setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.coverView.setBackground(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
				} else {
					viewHolder.coverView.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.custom_layout_selector));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.coverView.setBackground(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
				} else {
					viewHolder.coverView.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.custom_layout_selector_light));
				}
			}
			
		}
		
		final String folderName = this.folderNames.get(position);
		final String folderPath = this.folderPaths.get(position);
		// For example, a folder named Music with 12 songs in the map shows the title "Music - 12
		// music".
		final int songCount = this.songsByFolder.get(folderName).size();
		viewHolder.titleView.setText(folderName + " - " + songCount + " " + "music");
		viewHolder.artistView.setText(folderPath);
		
		// A final copy of the holder, so the anonymous image listener can reach the row's views.
		final ViewHolder vHolder = viewHolder;
		
		// The row's album id becomes the last path segment of the media store album-art URI. The
		// cover is therefore the art of that album, not an image of the folder.
		String path = "content://media/external/audio/albumart/" + this.albumIds.get(position).intValue();
		imageLoader.displayImage(path, viewHolder.coverView, MainApplication.displayImageOptions, 
				new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					// Puts the folder icon in place as soon as loading starts, so a recycled row
					// never shows the previous folder's cover while the new one loads.
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						vHolder.coverView.setImageResource(R.drawable.tab_folder);
						vHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						vHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					// If the album has no art or loading fails, the folder icon set at the start
					// stays as the cover.
					@Override
					public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
						vHolder.coverView.setImageResource(R.drawable.tab_folder);
						vHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					
				});

		// Attached on every bind so the click uses this bind's position and not the position of an
		// earlier folder that used the same recycled view.
		viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFolderDialog(position);
			}
		});

		return view;
	}

	/**
	 * Method used to show folder dialog
	 */
	private void showFolderDialog(final int position) {
		// A new options dialog is built on each tap and stored in folderDialog, replacing the
		// reference to any earlier one.
		final String folderName = this.folderNames.get(position);
		
		AppUtils.logVerbose("Selected Folder : " + folderName);
		
		this.folderDialog = new Dialog(this.activity);
	
		this.folderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.folderDialog.setContentView(R.layout.custom_list_item_dialog);
        this.folderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.folderDialog.setCanceledOnTouchOutside(false);
        this.folderDialog.show();

        LinearLayout addToPlaylistLayout = (LinearLayout) this.folderDialog.findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addToFavoriteLayout = (LinearLayout) this.folderDialog.findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout ringtoneLayout = (LinearLayout) this.folderDialog.findViewById(R.id.ringtone_linearlayout); 
        View ringtoneView = this.folderDialog.findViewById(R.id.ringtone_view);
        LinearLayout detailsLayout = (LinearLayout) this.folderDialog.findViewById(R.id.details_linearlayout); 
        View detailView = this.folderDialog.findViewById(R.id.detail_view);
        LinearLayout deleteLayout = (LinearLayout) this.folderDialog.findViewById(R.id.delete_linearlayout);
        LinearLayout closeLayout = (LinearLayout)this.folderDialog.findViewById(R.id.close_linearlayout);
        
        // Ringtone and details options apply to single songs only, so they are hidden. That leaves
        // add to playlist, add to favorite, delete and close.
        ringtoneLayout.setVisibility(View.GONE);
        ringtoneView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        
        closeLayout.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		folderDialog.dismiss();
        	}
        });
        
        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		showAddToPlaylistDialog(position);
        	}
        });
        
        addToFavoriteLayout.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		
        		// Inserts every song id of the folder into favorites. isAdded becomes true if at
        		// least one insert reports a positive result, and only then is the success toast
        		// shown. The dialog is dismissed in every case.
        		if (folderName != null && songsByFolder != null) {
        			List<Song> songs = FolderAdapter.this.songsByFolder.get(folderName);
        			if (songs != null) {
        				Song song = null;
        				boolean isAdded = false;
        				for (int i = 0; i < songs.size(); i++) {
        					song = songs.get(i);
        					if (song != null) {
        						if (PlayerDatabaseUtils.insertFavoriteSong(song.getId(), activity) > 0) {
        							isAdded = true;
        						}
        					}
        				}
        				if (isAdded) {
        					String message = activity.getResources().getString(R.string.folder_song_add_favorite_successfully);
        					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        				}
        			}
        			
        		}
        		
        		folderDialog.dismiss();
        	}
        });
        
        deleteLayout.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		
        		AppUtils.logVerbose("Deleted Song Position : " + position);
        		
        		// The options dialog is closed before the confirmation dialog opens, so only one
        		// of them is on screen.
        		folderDialog.dismiss();
        		
        		if (folderName != null) {
        			confirmDeleteFolder(folderName, position);
        		}
        	}
        });
	}
	
	/**
	 * Method used to show add to playlist dialog.
	 * @param position
	 */
	private void showAddToPlaylistDialog(final int position) {
		// Builds the picker rows in call order: first the "create playlist" row, tagged with id
		// -1, then one row for each non-null playlist in MainApplication's cached list.
		this.playlistDialog = new Dialog(this.activity);
		this.playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		this.playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.playlistDialog.setCanceledOnTouchOutside(false);
		this.playlistDialog.show();
		LinearLayout closeLayout = (LinearLayout) this.playlistDialog.findViewById(R.id.close_linearlayout);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playlistDialog.dismiss();
			}
		});
		String playlistName = this.activity.getResources().getString(R.string.create_playlist);
		LinearLayout playlistLayout = (LinearLayout) this.playlistDialog.findViewById(R.id.add_playlist_linearlayout);
		// The id -1 is the marker addPlaylistRow uses to turn this row into the text field for a
		// new playlist name.
		addPlaylistRow(playlistName, -1, playlistLayout, position);
		List<Playlist> playlists = MainApplication.getPlaylists();
		if (playlists != null && playlists.size() > 0) {
			Playlist playlist = null;
			for (int i = 0; i < playlists.size(); i++) {
				playlist = playlists.get(i);
				if (playlist != null) {
					addPlaylistRow(playlist.getName(), playlist.getId(), playlistLayout, 
							position);
				}
			}
		}
	}
	
	/**
	 * Method used to add Playlist rows.
	 * @param playlistName
	 * @param playlistId
	 * @param playlistsLayout
	 * @param position
	 */
	private void addPlaylistRow(String playlistName, long playlistId, 
			LinearLayout playlistsLayout, final int position) {
		// The folder name is captured now, when the row is built, and both click handlers use it
		// later.
		final String folderName = this.folderNames.get(position);
		final RelativeLayout rowLayout = (RelativeLayout)View.inflate(this.activity,
				R.layout.custom_created_playlist_dialog_row, null);
		TextView playlistNameView = (TextView)rowLayout.findViewById(R.id.playlist_name_textview);
		playlistNameView.setText(playlistName);
		playlistNameView.setTextSize(20);
		// The id is stored as a Long on the name view. The row click handler reads it back with a
		// cast, and -1 tells it this is the create row.
		playlistNameView.setTag(playlistId);
		ImageView iconView = (ImageView)rowLayout.findViewById(R.id.icon_imageview);
		final EditText playlistNameEdit= (EditText)rowLayout.findViewById(R.id.folder_name_edittext);
		// The create row shows the add icon and the name field with the label hidden; an existing
		// playlist row shows only its name.
		if (playlistId == -1) {
			iconView.setVisibility(View.VISIBLE);
			playlistNameView.setVisibility(View.GONE);
			playlistNameEdit.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
			playlistNameView.setVisibility(View.VISIBLE);
			playlistNameEdit.setVisibility(View.GONE);
		}
		// Creates a playlist from the typed name. A positive id from insertPlayList means it was
		// created: it is added to the cached playlist list, then every folder song is inserted
		// into it. Any other result shows the playlist_exists message. Both dialogs close only
		// when at least one song was inserted.
		iconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newPlaylistName = playlistNameEdit.getText().toString();
				int newPlaylistId = PlayerDatabaseUtils.insertPlayList(
						newPlaylistName, activity);
				if (newPlaylistId > 0 ) {
					MainApplication.getPlaylists().add(
							new Playlist(newPlaylistId, newPlaylistName));
					
					if (folderName != null && songsByFolder != null) {
            			List<Song> songs = FolderAdapter.this.songsByFolder.get(folderName);
            			if (songs != null) {
            				Song song = null;
            				boolean isAdded = false;
            				for (int i = 0; i < songs.size(); i++) {
            					song = songs.get(i);
            					if (song != null) {
            						if (PlayerDatabaseUtils.insertPlayListSong(song.getId(), 
            								"" + newPlaylistId, activity) > 0) {
            							isAdded = true;
            						}
            					}
            				}
            				
            				if (isAdded) {
            					playlistDialog.dismiss();
            					folderDialog.dismiss();
            					String message = activity.getResources().getString(R.string.folder_song_added_message);
            					AppUtils.showAlertDialog(activity, message);
    				    	}
            			}
            			
            		}
				} else {
					String alertMessage = activity.getResources().getString(R.string.playlist_exists_message);
					AppUtils.showAlertDialog(activity, alertMessage);
				}
			}
		});
		// Adds the folder's songs to the tapped playlist. The create row is tagged -1 and so does
		// nothing here; it acts only through its icon. If no insert succeeds, only the picker
		// closes and the song_exists message is shown.
		rowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView playlistNameView = (TextView)rowLayout.findViewById(R.id.playlist_name_textview);
				long playlistId = (Long)playlistNameView.getTag();
				if (playlistId != -1 && folderName != null && songsByFolder != null) {
        			List<Song> songs = FolderAdapter.this.songsByFolder.get(folderName);
        			if (songs != null) {
        				Song song = null;
        				boolean isAdded = false;
        				for (int i = 0; i < songs.size(); i++) {
        					song = songs.get(i);
        					if (song != null) {
        						if (PlayerDatabaseUtils.insertPlayListSong(song.getId(), 
        								"" + playlistId, activity) > 0) {
        							isAdded = true;
        						}
        					}
        				}
        				
        				if (isAdded) {
        					playlistDialog.dismiss();
        					folderDialog.dismiss();
        					String message = activity.getResources().getString(R.string.folder_song_added_message);
        					AppUtils.showAlertDialog(activity, message);
				    	} else {
				    		playlistDialog.dismiss();
				    		String message = activity.getResources().getString(R.string.song_exists_message);
				    		AppUtils.showAlertDialog(activity, message);
				    	}
        			}
        			
        		}
			}
		});
		// Rows are appended in call order, which keeps the create row at the top of the picker.
		playlistsLayout.addView(rowLayout);
	}
	
	
	private void confirmDeleteFolder(final String folderName, final int position) {
		// With no folder map there is nothing to delete, so no confirmation is shown. The prompt
		// reuses the playlist_delete_message text with the folder name as its format argument.
		if (this.songsByFolder != null) {
			final Dialog dialog = new Dialog(this.activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_option_alert_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			TextView alertMessage = (TextView)dialog.findViewById(R.id.alert_message_textview);
			String message = this.activity.getResources().getString(R.string.playlist_delete_message, folderName);
			alertMessage.setText(message);
			Button yesButton = (Button)dialog.findViewById(R.id.yes_button);
			Button noButton = (Button)dialog.findViewById(R.id.no_button);
			noButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			yesButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteFolder(folderName, position);
				}
			});
		}
	}
	
	/**
	 * Method used to delete folder.
	 * @param folderName
	 */
	private void deleteFolder(final String folderName, final int position) {
		// An AsyncTask instance can run only once, so each deletion builds a new task.
		DeleteFolderTask deleteFolderTask = new DeleteFolderTask(folderName, position);
		deleteFolderTask.execute();
	}
	
	/**
	 * Deletes the folder's songs from the media store and from the cached song lists.
	 */
	class DeleteFolderTask extends AsyncTask<Void, Void, Boolean> {
		
		String folderName = null;
		/**
		 * A position of -1 tells onDeleteResult to leave the row lists unchanged.
		 */
		int position = -1;
		
		public DeleteFolderTask(String folderName, int position) {
			this.folderName = folderName;
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A loading dialog that is still set from an earlier run is reused instead of a second
			// one being shown.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(activity);
				loadingDialog.show();
			}
		}

		/**
		 * Runs on the worker thread and edits the shared MainApplication collections from there.
		 * Only songs whose media store row was actually removed are purged from the caches.
		 * Example: a folder of 3 songs where 2 media store deletes succeed yields true for
		 * isDeleted but 2 against 3 in the final check, so the result is false.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			FolderAdapter.this.deletedSongs= new ArrayList<Song>();
			boolean isDeleted = false;
			// Iterates over a copy because the folder-map step below removes each song from this
			// same folder's list. Looping over that list directly would shift the indexes and skip
			// songs.
			List<Song> deleteSongList = new ArrayList<Song>();
			if (songsByFolder != null) {
				try {
					List<Song> folderSongs = songsByFolder.get(folderName);
					if (folderSongs != null && folderSongs.size() > 0) {
						deleteSongList.addAll(folderSongs);
					}
					if (deleteSongList != null) {
						Song song = null;
						for (int i = 0; i < deleteSongList.size(); i++) {

							AppUtils.logVerbose("Deleted Folder Song List Size : " 
						             + deleteSongList.size());
				    		
				    		song = deleteSongList.get(i);
				    		
				    		if (song != null) {

				    			String deleteSongPath = song.getPath();
				    			// Single quotes are doubled so the path stays inside the quoted
				    			// SQL literal of the where clause: a path containing Rock'n
				    			// becomes Rock''n.
				    			if (deleteSongPath.contains("'")) {
				    				deleteSongPath = deleteSongPath.replaceAll("'", "''");
				    			}

				    			// Deletes the media store rows whose DATA column equals the song's
				    			// file path; the return value is the number of rows removed.
				    			int rowDeleted = activity.getContentResolver().delete(
				    					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				    					MediaStore.Audio.Media.DATA + "='" + deleteSongPath + "'", null);
				    			if (rowDeleted > 0) {
				    				isDeleted = true;
				    			}

				    			// isDeleted is not reset for each song, so the cleanup below
				    			// checks the song's own row count.
				    			if (rowDeleted > 0) {
				    				deletedSongs.add(song);
				    				// A song queued above the playing one moves it up by one.
				    				int queueIndex = MainApplication.songList.indexOf(song);
				    				if (queueIndex > -1 && queueIndex < MainApplication.currentSongIndex) {
				    					MainApplication.currentSongIndex--;
				    				}
				    				AppUtils.logVerbose("Added Deleted Folder Song List Size : " 
				    						+ deletedSongs.size()); 

				    				// Recent, playlist and favorite records are deleted from the
				    				// database, and each in-memory cache is updated only when its
				    				// delete reported affected rows.
				    				if (PlayerDatabaseUtils.deleteRecentPlaySong(
				    						song.getId(), activity) > 0) {
				    					MainApplication.getRecentPlaySongList().remove(song);
				    				}
				    				
				    				if (PlayerDatabaseUtils.deletePlayListSongsBySongId(
				    						song.getId(), activity) > 0) {
				    					MainApplication.refreshPlaylists(activity);
				    				}
				    				
				    				if (PlayerDatabaseUtils.deleteFavoriteSong(song.getId(), activity) > 0) {
				    					MainApplication.getFavoriteSongs().remove(song);
				    				}

				    				// Removes the song from the first album list that contains it
				    				// and stops there. An album left empty is only recorded, so
				    				// the key set is not changed while it is being iterated.
				    				Map<String, List<Song>> songsByAlbum = MainApplication.getAlbumMap();
				    				if (songsByAlbum != null) {
				    					Set<String> albumNames = songsByAlbum.keySet();
				    					List<Song> songList = null;
				    					String albumName = null;
				    					for (Iterator<String> iterator = albumNames.iterator(); iterator.hasNext();) {
				    						albumName = iterator.next();
				    						songList = songsByAlbum.get(albumName);
				    						if (songList != null) {
				    							if (songList.contains(song)) {
				    								songList.remove(song);
				    								if (songList.size() == 0) {
				    									deletedAlbums.add(albumName);
				    								}
				    								break;
				    							}
				    						}
				    					}
				    				}

				    				Map<String, List<Song>> songsByArtist = MainApplication.getArtistMap();
				    				if (songsByArtist != null) {
				    					Set<String> artistNames = songsByArtist.keySet();
				    					List<Song> songList = null;
				    					String artistName = null;
				    					for (Iterator<String> iterator = artistNames.iterator(); iterator.hasNext();) {
				    						artistName = iterator.next();
				    						songList = songsByArtist.get(artistName);
				    						if (songList != null) {
				    							if (songList.contains(song)) {
				    								songList.remove(song);
				    								if (songList.size() == 0) {
				    									deletedArtists.add(artistName);
				    								}
				    								break;
				    							}
				    						}
				    					}
				    				}

				    				// This local shadows the field. The song leaves its folder
				    				// list here, but an emptied folder key is kept; the selected
				    				// folder's key is removed in onDeleteResult.
				    				Map<String, List<Song>> songsByFolder = MainApplication.getFolderMap();
				    				if (songsByFolder != null) {
				    					Set<String> folderNames = songsByFolder.keySet();
				    					List<Song> songList = null;
				    					String folderName = null;
				    					for (Iterator<String> iterator = folderNames.iterator(); iterator.hasNext();) {
				    						folderName = iterator.next();
				    						songList = songsByFolder.get(folderName);
				    						if (songList != null) {
				    							if (songList.contains(song)) {
				    								songList.remove(song);
				    								break;
				    							}
				    						}
				    					}
				    				}
				    				
				    				// The remaining removals rely on Song equality, since contains
				    				// and remove match elements with equals.
				    				List<Song> songList = MainApplication.getAllSongs();
				    				if (songList != null) {
				    					if (songList.contains(song)) {
				    						songList.remove(song);
				    					}
				    				}
				    				
				    				List<Song> queue = MainApplication.songList;
				    				if (queue != null && queue.size() > 0) {
				    					if (queue.contains(song)) {
				    						queue.remove(song);
				    					}
				    				}
				    				
				    				List<Song> playlistSongs = MainApplication.playlistSongs;
				    				if (playlistSongs != null && playlistSongs.size() > 0) {
				    					if (playlistSongs.contains(song)) {
				    						playlistSongs.remove(song);
				    					}
				    				}
				    			}
				    		}
						}
					} else {
						isDeleted = false;
					}
					
					// Emptied album and artist keys are dropped now that no key-set iteration is
					// running.
					if (deletedAlbums != null && deletedAlbums.size() > 0) {
						AppUtils.logVerbose("Deleted Album Name List size : " + 
					            deletedAlbums.size());
						Map<String, List<Song>> songsByAlbum = MainApplication.getAlbumMap();
						for (int i = 0; i < deletedAlbums.size(); i++) {
							String albumName = deletedAlbums.get(i);
							if (songsByAlbum.containsKey(albumName)) {
								songsByAlbum.remove(albumName);
							}
						}
					}

					if (deletedArtists != null && deletedArtists.size() > 0) {
						AppUtils.logVerbose("Deleted Artist Name List size : " + 
					            deletedArtists.size());
						Map<String, List<Song>> songsByArtist = MainApplication.getArtistMap();
						for (int i = 0; i < deletedArtists.size(); i++) {
							String artistName = deletedArtists.get(i);
							if (songsByArtist.containsKey(artistName)) {
								songsByArtist.remove(artistName);
							}
						}
					}
				} catch (Exception exception) {
					// Any exception marks the run as failed, but the songs already removed from
					// the media store and caches stay removed.
					isDeleted = false;
				}
			} else {
				isDeleted = false;
			}
			
			// The folder counts as deleted only when every one of its songs was.
			return isDeleted && deletedSongs.size() == deleteSongList.size();
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			// Runs on the main thread, which is why the view and dialog work is done in
			// onDeleteResult.
			onDeleteResult(result);
	    }
		
		/**
		 * Always closes the loading dialog first. On success it restarts playback if the playing
		 * song was deleted, removes the folder's row, stops the music service when nothing is left
		 * to play, and updates the tab title.
		 */
		protected void onDeleteResult(Boolean result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			
			if (result) {
				
				if (deletedSongs != null && deletedSongs.size() > 0) {
					
					AppUtils.logVerbose("Deleted Song List Size : " + 
						               deletedSongs.size());
					
					boolean isCurrentSongDeleted = false;
					
					for (int i = 0; i < deletedSongs.size(); i++) {
						Song song = deletedSongs.get(i);
						// Song ids are compared as int against currentSongId, so the id is
						// narrowed before the comparison.
						if ((int)song.getId() == MainApplication.currentSongId) {
							isCurrentSongDeleted = true;
						}
					}
					
					// If the playing song was deleted, the index falls back to 0 when fewer than
					// two songs remain or when it points past the end. For example, with 4 songs
					// left and index 4, it becomes 0. The handler message then triggers a song
					// change.
					if (isCurrentSongDeleted) {
						if (MainApplication.songList.size() < 2 
			        			|| MainApplication.currentSongIndex >= MainApplication.songList.size()) {
			        		MainApplication.currentSongIndex = 0;
			        	}
						// An emptied queue has nothing to play; it is stopped below.
						if (MainApplication.songList.size() > 0 && MainApplication.songChangeHandler.obtainMessage() != null) {
			        		MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
			        	}
					}
				}
				
				// Removes the folder key and entry position from all three row lists so they stay
				// aligned. The path is read before its entry is removed.
				if (position > -1) {
					songsByFolder.remove(folderName);
					folderNames.remove(position);
					albumIds.remove(position);
					String deletedFolderPath = folderPaths.get(position);
					folderPaths.remove(position);
					File deletedFolderFile = new File(deletedFolderPath);
					if (deletedFolderFile != null) {
						// File.delete removes a directory only when it is empty, so the folder
						// usually stays on disk when it still holds other files. The outcome is
						// only logged.
						boolean isFolderDelete = deletedFolderFile.delete();
						AppUtils.logInfo("Is Folder Delete : " + isFolderDelete);
					}
					
					// Redraws the list after the backing lists have shrunk.
					notifyDataSetChanged();
								
	        		// When the library or the queue is empty, the saved queue is cleared, the saved
	        		// position is set to -1, and the music service is stopped, so nothing tries to
	        		// resume a deleted song.
	        		if (MainApplication.getAllSongs().size() == 0 || MainApplication.songList.size() == 0) {

	        			MainApplication.songList.clear();
	        			AppUtils.savePreference("selected_list",
		        				MainApplication.songList, activity);
		    			AppUtils.savePreference("selected_position",
		        				-1, activity);
						
						Intent playIntent = new Intent(activity, MusicService.class);
						activity.stopService(playIntent);
						
						HomeActivity.updateUI();
					}
					
					if (songsByFolder != null) {
						// The tab title is formatted with the number of folders left in the map,
						// for example "5" when five folders remain.
						String tabTitle = activity.getResources().getString(R.string.folder, songsByFolder.size() + "");
						HomeActivity.setTitleText(tabTitle);
					}
				}
				
				// The success message is shown even when position is -1 and no row was removed.
				String alertMessage = activity.getResources().getString(R.string.folder_delete_message);
				AppUtils.showAlertDialog(activity, alertMessage);
				
			} else {
				// On failure the rows stay as they were, although songs already deleted in the
				// background step are not restored.
				String alertMessage = activity.getResources().getString(R.string.folder_not_delete_message);
				AppUtils.showAlertDialog(activity, alertMessage);
			}
		}
	}
	
	/**
	 * Caches a row's sub-views so recycled rows skip the findViewById lookups. In this adapter
	 * artistView shows the folder path.
	 */
	public class ViewHolder {
		TextView titleView;
		TextView artistView;
		ImageView coverView;
		RelativeLayout rowLayout;
	}
}
