/*
 * Backs a grid of albums where each cell shows an album name, its song count from the shared album
 * map, and cover art loaded asynchronously from the MediaStore album-art URI, with backgrounds
 * picked by the current skin. Tapping a cell opens SongListFragment for that album, while tapping
 * its detail area opens an options dialog for adding to a playlist, adding to favorites or
 * deleting. Deleting goes through a confirmation dialog and then DeleteAlbumTask, which deletes
 * each song's MediaStore row in the background and strips the song from the database tables and
 * the shared MainApplication lists and maps. Back on the UI thread it corrects the playing index,
 * removes the album from the adapter and may stop MusicService. albumNames and albumIds are
 * parallel lists indexed by grid position and must stay in step.
 */
package mp3player.music.audioplayer.player.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import mp3player.music.audioplayer.player.fragment.SongListFragment;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

public class AlbumAdapter extends BaseAdapter {

	/**
	 * Album titles by grid position, parallel to albumIds and used as keys into albumSongs.
	 */
	private List<String> albumNames = null;
	/**
	 * MediaStore album ids by grid position, appended to the album-art content URI in getView.
	 */
	private List<Integer> albumIds = null;
	/**
	 * Shared map from album name to its songs, taken from MainApplication when the adapter is
	 * built; getView reads song counts from it and onDeleteFinished removes the deleted album's
	 * entry.
	 */
	private TreeMap<String, List<Song>> albumSongs = MainApplication.getAlbumMap();
	/**
	 * Kept in a field so the row click handlers built in addPlaylistRow can dismiss the playlist
	 * dialog.
	 */
	private Dialog playlistDialog = null;
    /**
     * Kept in a field so a successful playlist add can close the options dialog as well as the
     * playlist dialog.
     */
    private Dialog optionsDialog = null;
    /**
     * Songs whose MediaStore delete removed a row during the last DeleteAlbumTask run; recreated
     * at the start of each run and read afterwards by onDeleteFinished.
     */
    private List<Song> deletedSongs = null;
    /**
     * Artist keys whose song lists became empty during deletion; they are removed from the artist
     * map only after the loop over songs has finished.
     */
    private List<String> deletedArtists = new ArrayList<String>();
    /**
     * Folder keys whose song lists became empty during deletion, removed from the folder map after
     * the song loop in the same way as deletedArtists.
     */
    private List<String> deletedFolders = new ArrayList<String>();
    private LayoutInflater inflater;
    private FragmentActivity activity;
    private ImageLoader imageLoader;
    /**
     * Loading dialog shown while a delete runs; it is null whenever none is showing, so
     * onPreExecute creates one only when the field is empty.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Returns the album name String at the position, not its song list.
     */
    @Override
	public Object getItem(int position) {
		
		return getAlbumName(position);
	}

	/**
	 * The name and id lists are held by reference, so the removals in onDeleteFinished also change
	 * the caller's lists.
	 */
	public AlbumAdapter(List<String> names, List<Integer> ids, Context context, FragmentActivity activity) {
		
		this.albumNames = names;
		this.albumIds = ids;
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		
		// The shared ImageLoader instance is initialised here with a default configuration built
		// from the context.
		this.imageLoader = ImageLoader.getInstance();
	    this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	@Override
	public int getCount() {
		
		return albumNames.size();
	}

	public String getAlbumName(int position) {
		
		return albumNames.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// With no recycled view, the row is inflated and its child views are cached in a holder
		// stored as the view's tag; a recycled view reuses that tag instead.
		AlbumViewHolder holder = null;
		if(convertView == null) {
			holder = new AlbumViewHolder();
			
			convertView = inflater.inflate(R.layout.custom_gridview_row, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.album_title_textview);
			holder.coverView = (ImageView) convertView.findViewById(R.id.album_imageview);
			holder.titleView.setTypeface(AppUtils.getTypeface());
			holder.countView = (TextView) convertView.findViewById(R.id.count_textview);
			holder.countView.setTypeface(AppUtils.getTypeface());
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detail_relativelayout);
		    
		    convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		
		// Final copy so the anonymous image-loading listener below can reach this row's views.
		final AlbumViewHolder finalHolder = holder;
		// Skins skin_1, skin_2 and skin_6 get the custom_layout_selector background and any other
		// named skin gets custom_layout_selector_light; with no background name set, the views
		// keep whatever backgrounds they already had.
		String backgroundName = AppUtils.getBackground(activity);
	    if(backgroundName != null) {
	    	if(backgroundName.equalsIgnoreCase("skin_1") || backgroundName.equalsIgnoreCase("skin_2") 
		    	|| backgroundName.equalsIgnoreCase("skin_6")) {
        		// From API 16 the views use setBackground, and older versions fall back to
        		// setBackgroundDrawable with the same drawable.
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        			holder.coverView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
        			holder.detailLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
        			holder.titleView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
            		holder.countView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector));
        		} else {
	            	holder.coverView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
	            	holder.detailLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
	            	holder.titleView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
	            	holder.countView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector));
        		}
            } else {
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            		holder.coverView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
            		holder.detailLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
            		holder.titleView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
            		holder.countView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_layout_selector_light));
            	} else {
            		holder.coverView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
            		holder.detailLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
            		holder.titleView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
            		holder.countView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_layout_selector_light));
            	}
            }
	    }
	    
		final String albumName = albumNames.get(position);
		// The album name is stored as the detail area's tag so its click handler reads it back
		// from the clicked view.
		holder.detailLayout.setTag(albumName);
		holder.titleView.setText(albumName);
		// Requires every listed album name to be a key in albumSongs; the count is the size of
		// that album's song list.
		List<Song> songs = albumSongs.get(albumName);
		int songCount = songs.size();
		holder.countView.setText(songCount + " music");
		String url = "content://media/external/audio/albumart/"+albumIds.get(position);
		// The tab_album placeholder is shown centred while the cover loads and when loading fails,
		// and a loaded cover is stretched to fill the image view.
		imageLoader.displayImage(url, holder.coverView, MainApplication.displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				finalHolder.coverView.setImageResource(R.drawable.tab_album);
				finalHolder.coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				finalHolder.coverView.setImageResource(R.drawable.tab_album);
				finalHolder.coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				finalHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		});
		
		// Tapping the detail area opens the options dialog instead of the album's song list.
		holder.detailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String albumName = (String)v.getTag();
				showOptionsDialog(albumName, position);
			} 
		});
		 
		// A tap on the cell reads the holder from the tag and the album name from the title text,
		// then shows SongListFragment with the name under "SelectedAlbum"; the cast requires the
		// activity to be a HomeActivity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	AlbumViewHolder holder = (AlbumViewHolder) v.getTag();
		    	if(holder != null) {
		    		String albumName = holder.titleView.getText().toString();
					AppUtils.logVerbose("Album Name : "+albumName);
		    		
					Bundle bundle = new Bundle();
					bundle.putString("SelectedAlbum", albumName);
					Fragment fragment = new SongListFragment();
					fragment.setArguments(bundle);
					((HomeActivity) activity).showFragment(fragment, true, "AlbumSongFragment");
			    } 
			}
		});  
		return convertView;
	}

	
	/**
	 * Builds a new dialog on every call and replaces the field, so later handlers always dismiss
	 * the most recent one; the ringtone and details rows are hidden for albums.
	 */
	private void showOptionsDialog(final String albumName, final int position) {
		AppUtils.logVerbose("Selected Album : " + albumName);
		optionsDialog = new Dialog(activity);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		optionsDialog.setContentView(R.layout.custom_list_item_dialog);
		optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
		optionsDialog.setCanceledOnTouchOutside(false);
		optionsDialog.show();
		
		LinearLayout addToPlaylistLayout = (LinearLayout) optionsDialog.findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addToFavoriteLayout = (LinearLayout) optionsDialog.findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout ringtoneLayout = (LinearLayout) optionsDialog.findViewById(R.id.ringtone_linearlayout);
        ringtoneLayout.setVisibility(View.GONE);
        LinearLayout detailsLayout = (LinearLayout) optionsDialog.findViewById(R.id.details_linearlayout);
        detailsLayout.setVisibility(View.GONE);
        LinearLayout closeLayout = (LinearLayout) optionsDialog.findViewById(R.id.close_linearlayout);
        LinearLayout deleteLayout = (LinearLayout) optionsDialog.findViewById(R.id.delete_linearlayout);
        
        closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
			}
		});
        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddToPlaylistDialog(albumName);
			}
		});
        addToFavoriteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inserts each non-null song of the album as a favorite, where a positive returned
				// row id counts as an insert; the toast appears only if at least one insert
				// succeeded, and the dialog closes either way.
				if(albumName != null && albumSongs != null) {
					List<Song> songs = albumSongs.get(albumName);
					if(songs != null) {
						boolean isAdded = false;
						for(int i=0; i< songs.size(); i++) {
							Song song = songs.get(i);
							if(song != null) {
								long id = PlayerDatabaseUtils.insertFavoriteSong(song.getId(), activity);
								if(id > 0) {
									isAdded = true;
								} 
							}
						}
					    if(isAdded) {
							String message = activity.getResources().getString(R.string.album_add_favorite_successfully);
							Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
						}
					}
				}
				optionsDialog.dismiss();
			}
		});
        // The options dialog is dismissed before the confirmation dialog opens.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
        	   if(albumName != null) {
        		    optionsDialog.dismiss();
        		    showDeleteConfirm(albumName, position);
        	   }
   			}
   		});
	}
	
	/**
	 * The first row, with id -1, is the row for creating a new playlist, followed by one row per
	 * existing playlist in the order of MainApplication.getPlaylists().
	 */
	private void showAddToPlaylistDialog(final String albumName) {
		playlistDialog = new Dialog(activity);
		playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
		playlistDialog.setCanceledOnTouchOutside(false);
		playlistDialog.show();
		
		LinearLayout closeLayout = (LinearLayout) playlistDialog.findViewById(R.id.close_linearlayout);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playlistDialog.dismiss();
			}
		});
		
		String message = activity.getResources().getString(R.string.create_playlist);
		LinearLayout addPlaylistLayout = (LinearLayout) playlistDialog.findViewById(R.id.add_playlist_linearlayout);
		addPlaylistRow(message,-1, addPlaylistLayout, albumName);
		
		List<Playlist> playlists = MainApplication.getPlaylists();
		if(playlists != null && playlists.size() > 0) {
			for(int i=0; i< playlists.size(); i++) {
				Playlist playlist = playlists.get(i);
				if(playlist != null) {
					addPlaylistRow(playlist.getName(), playlist.getId(), addPlaylistLayout, albumName);
				}
			}
		}
	}
	
	/**
	 * An id of -1 marks the create row, which shows the name field and the add icon; other rows
	 * show only the playlist name.
	 */
	private void addPlaylistRow(String name, long id, LinearLayout layout, final String albumName) {
		final RelativeLayout rl = (RelativeLayout) View.inflate(activity, R.layout.custom_created_playlist_dialog_row, null);
		final TextView playlistNameTextview = (TextView) rl.findViewById(R.id.playlist_name_textview);
		playlistNameTextview.setText(name);
		playlistNameTextview.setTextSize(20f);
		// The long id is boxed to a Long in the tag, which the cast in the row click handler
		// relies on.
		playlistNameTextview.setTag(id);
		final EditText playlistNameEdittext = (EditText) rl.findViewById(R.id.folder_name_edittext);
		final ImageView imageView = (ImageView) rl.findViewById(R.id.icon_imageview);
        if(id == -1) {
        	imageView.setVisibility(View.VISIBLE);
    		playlistNameTextview.setVisibility(View.GONE);
    		playlistNameEdittext.setVisibility(View.VISIBLE);
        } else {
        	imageView.setVisibility(View.GONE);
    		playlistNameTextview.setVisibility(View.VISIBLE);
    		playlistNameEdittext.setVisibility(View.GONE);
        }
		
		// insertPlayList returns a positive id on success, and any other value is reported as an
		// existing playlist name; a new playlist is appended to the shared list before the album's
		// songs are inserted into it.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String playlistName = playlistNameEdittext.getText().toString();
				int playlistId = PlayerDatabaseUtils.insertPlayList(playlistName, activity);
				if(playlistId > 0) {
					MainApplication.getPlaylists().add(new Playlist(playlistId, playlistName));
					if(albumName != null && albumSongs != null) {
						List<Song> songs = albumSongs.get(albumName);
						if(songs != null) {  
							boolean isAdded = false;
							for(int i=0; i< songs.size(); i++) {
								Song song = songs.get(i);
								if(song != null) {
									long id = PlayerDatabaseUtils.insertPlayListSong(song.getId(), ""+playlistId, activity);
									if(id > 0) {
										isAdded = true;
									} 
								}
							}
							// Both dialogs close and the success alert shows only if at least one
							// song was inserted; otherwise the dialogs stay open with no message.
							if(isAdded) {
								playlistDialog.dismiss();
								optionsDialog.dismiss();
								String message = activity.getResources().getString(R.string.album_song_added_message);
								AppUtils.showAlertDialog(activity, message);
							}
						}
					}
				} else {
					String message = activity.getResources().getString(R.string.playlist_exists_message);
					AppUtils.showAlertDialog(activity, message);
				}
			}
		});
        
		// Clicking the create row does nothing here because its tag is -1. For an existing
		// playlist, if no song was inserted the song_exists message is shown and only the playlist
		// dialog closes, leaving the options dialog open.
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long playlistId = (Long) playlistNameTextview.getTag();
				if(playlistId != -1 && albumName != null && albumSongs != null) {
					List<Song> songs = albumSongs.get(albumName);
					if(songs != null) {
						boolean isAdded = false;
						for(int i=0; i< songs.size(); i++) {
							Song song = songs.get(i);
							if(song != null) {
								long id = PlayerDatabaseUtils.insertPlayListSong(song.getId(), ""+playlistId, activity);
								if(id > 0) {
									isAdded = true;
								} 
							}
						}
						if(isAdded) {
							playlistDialog.dismiss();
							optionsDialog.dismiss();
							String message = activity.getResources().getString(R.string.album_song_added_message);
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
		layout.addView(rl);
	}
	
	/**
	 * The confirmation text is the playlist_delete_message string formatted with the album name;
	 * nothing is deleted unless the yes button is pressed.
	 */
	private void showDeleteConfirm(final String albumName, final int position) {
		if(albumSongs != null) {
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			dialog.setContentView(R.layout.custom_option_alert_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			TextView textview = (TextView) dialog.findViewById(R.id.alert_message_textview);
			String message = activity.getResources().getString(R.string.playlist_delete_message, albumName);
			textview.setText(message);
			
			Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
			Button noButton = (Button) dialog.findViewById(R.id.no_button);
			
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// The dialog closes before the background delete starts.
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				    deleteAlbum(albumName, position);
				}
			});
		}
	}
	
	/**
	 * A new task is created for each delete, since an AsyncTask instance can execute only once.
	 */
	private void deleteAlbum(String albumName, int position) {
		  new DeleteAlbumTask(albumName, position).execute();
	}
	
	class DeleteAlbumTask extends AsyncTask<Void, Void, Boolean> {

		String albumName = null;
		/**
		 * The grid position of the album to remove from the adapter; -1 means no row is removed.
		 */
		int albumPosition = -1;
		
		public DeleteAlbumTask(String albumName, int position) {
			this.albumName = albumName;
			this.albumPosition = position;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a loading dialog only when none is already showing from an earlier run.
			if(progressDialog == null) {
				progressDialog = new LoadingDialog(activity);
				progressDialog.show();
			}
		};
		
		protected Boolean doInBackground(Void... params) {
			boolean isDeleted = false;
			deletedSongs = new ArrayList<Song>();
			// Songs are copied out of the album list because the loop below removes each deleted
			// song from that same shared list, which would shift the indices being iterated.
			List<Song> songList = new ArrayList<Song>();
			if(albumSongs != null) {
				// An exception anywhere in this block stops processing; if it happens before the
				// last song is handled, fewer songs are in deletedSongs than in songList and the
				// task returns false.
				try {
					songList.addAll(albumSongs.get(albumName));
					if(songList != null) {
						for (int i = 0; i < songList.size(); i++) {
							AppUtils.logVerbose("Deleted Album Song List Size : "+songList.size());
							Song song = songList.get(i);
							if (song != null) {
								String path = song.getPath();
								// Single quotes are doubled so a path such as it's.mp3 stays
								// inside the quoted literal of the DATA selection as 'it''s.mp3'.
								String quotedPath = path.replaceAll("'", "''");
								int id = activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "='" + quotedPath + "'", null);
								if (id > 0) {
									isDeleted = true;
								}
								
								// Only a song whose own MediaStore delete removed a row is
								// treated as deleted.
								if(id > 0) {
									deletedSongs.add(song);
									// A song queued above the playing one moves it up by one.
									int queueIndex = MainApplication.songList.indexOf(song);
									if (queueIndex > -1 && queueIndex < MainApplication.currentSongIndex) {
										MainApplication.currentSongIndex--;
									}
									AppUtils.logVerbose("Added Deleted Album Song List Size : "+deletedSongs.size());
									
									// Favorites, playlist entries and recently played rows are
									// deleted by song id, and the matching in-memory list is
									// updated or the playlists reloaded only when rows were
									// actually removed.
									long deletedRows = PlayerDatabaseUtils.deleteFavoriteSong(song.getId(), activity);
									if (deletedRows > 0) {
										MainApplication.getFavoriteSongs().remove(song);
									}
									deletedRows = PlayerDatabaseUtils.deletePlayListSongsBySongId(song.getId(), activity);
									if (deletedRows > 0) {
										MainApplication.refreshPlaylists(activity);
									}
									deletedRows = PlayerDatabaseUtils.deleteRecentPlaySong(song.getId(), activity);
									if (deletedRows > 0) {
										MainApplication.getRecentPlaySongList().remove(song);
									}
									
									// Removes the song from the first album list that holds it and
									// stops searching; an emptied album key stays in the map until
									// onDeleteFinished removes it.
									Map<String, List<Song>> groupMap = MainApplication.getAlbumMap();
									if (groupMap != null) {
										Set<String> keys = groupMap.keySet();
										Iterator<String> iterator = keys.iterator();
										while (iterator.hasNext()) {
											String key = iterator.next();
											List<Song> songs = groupMap.get(key);
											if (songs != null) {
												if (songs.contains(song)) {
													songs.remove(song);
													break;
												}
											}
										}
									}
					
									// An artist whose list becomes empty is recorded so its key
									// can be dropped after the song loop.
									groupMap = MainApplication.getArtistMap();
									if (groupMap != null) {
										Set<String> keys = groupMap.keySet();
										Iterator<String> iterator = keys.iterator();
										while (iterator.hasNext()) {
											String key = iterator.next();
											List<Song> songs = groupMap.get(key);
											if (songs != null) {
												if (songs.contains(song)) {
													songs.remove(song);
													if (songs.size() == 0) {
														deletedArtists.add(key);
													}
													break;
												}
											}
										}
									}
									
									// Same handling for the folder map, with emptied folder keys
									// recorded in deletedFolders.
									groupMap = MainApplication.getFolderMap();
									if (groupMap != null) {
										Set<String> keys = groupMap.keySet();
										Iterator<String> iterator = keys.iterator();
										while (iterator.hasNext()) {
											String key = iterator.next();
											List<Song> songs = groupMap.get(key);
											if (songs != null) {
												if (songs.contains(song)) {
													songs.remove(song);
													if (songs.size() == 0) {
														deletedFolders.add(key);
													}
													break;
												}
											}
										}
									}
									
									// The song is also removed from the full library, the play
									// queue and the current playlist songs so that no list still
									// holds a deleted file.
									List<Song> songs = MainApplication.getAllSongs();
									if (songs != null && songs.contains(song)) {
										songs.remove(song);
									}
									
									songs = MainApplication.songList;
									if (songs != null && songs.size() > 0) {
										if (songs.contains(song)) {
											songs.remove(song);
										}
									}
									
									songs = MainApplication.playlistSongs;
									if (songs != null && songs.size() > 0) {
										if (songs.contains(song)) {
											songs.remove(song);
										}
									}
								}
							}
						}
							
						 // Emptied artist and folder keys are removed only now, outside the key
						 // iterations above.
						 if(deletedArtists != null && deletedArtists.size() > 0) {
							    AppUtils.logVerbose("Deleted Artist Name List size : "+deletedArtists.size());
				            	Map<String, List<Song>> groupMap = MainApplication.getArtistMap();
								for(int i=0; i<deletedArtists.size(); i++) {
									String name = deletedArtists.get(i);
									if (groupMap.containsKey(name)) {
										groupMap.remove(name);
									}
								}
			            	} 
					            
			            if(deletedFolders != null && deletedFolders.size() > 0) {
			            	 AppUtils.logVerbose("Deleted Folder Name List size : "+deletedFolders.size());
			            	 Map<String, List<Song>> groupMap = MainApplication.getFolderMap();
								for(int i=0; i<deletedFolders.size(); i++) {
									String name = deletedFolders.get(i);
									if (groupMap.containsKey(name)) {
										groupMap.remove(name);
									}
								}
			            }
					}
				} catch (Exception e) {
				}
			}
			// The album counts as deleted only when every one of its songs was.
			return isDeleted && deletedSongs.size() == songList.size();
		}
		
		/**
		 * Runs on the UI thread and passes the background result to onDeleteFinished.
		 */
		protected void onPostExecute(Boolean result) {
			onDeleteFinished(result);
		};
		
		protected void onDeleteFinished(Boolean result) {
			// The field is reset to null so the next delete creates a fresh loading dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (result) {
				boolean isDeleted = false;
				if (deletedSongs != null && deletedSongs.size() > 0) {
					AppUtils.logVerbose("Deleted Song List Size : "+ deletedSongs.size());

					for (int i = 0; i < deletedSongs.size(); i++) {
						Song song = deletedSongs.get(i);
						// Song ids are cast to int before comparing with currentSongId to see
						// whether the playing song was among those deleted.
						if ((int) song.getId() == MainApplication.currentSongId) {
							isDeleted = true;
						}
					}

					if (isDeleted) {
						// The selected position is kept only when at least two songs remain and it
						// still indexes inside the shrunken queue. Otherwise it resets to 0. For
						// example, a queue of 5 shrinking to 3 with currentSongIndex 4 resets it
						// to 0.
						if (MainApplication.songList.size() >= 2) {
							if (MainApplication.currentSongIndex < MainApplication.songList.size()) {
							} else {
								MainApplication.currentSongIndex = 0;
							}
						} else {
							MainApplication.currentSongIndex = 0;
						}
						
						// An empty message is sent to the playback handler so that playback reacts
						// to the current song having been deleted.
						// An emptied queue has nothing to play; it is stopped below.
						Message message = MainApplication.songChangeHandler.obtainMessage();
						if (message != null && MainApplication.songList.size() > 0) {
							MainApplication.songChangeHandler.sendMessage(message);
						}
					}
				}
				
				// The album is removed from the map, and from the name and id lists at the same
				// position, which keeps them parallel before the grid redraws.
				if (albumPosition > -1) {
					albumSongs.remove(albumName);
					albumNames.remove(albumPosition);
					albumIds.remove(albumPosition);
					notifyDataSetChanged();
					
					 Map<String, List<Song>> groupMap = MainApplication.getAlbumMap();
					 if(groupMap != null) {
					    // The header title shows how many albums remain; with 7 left, the album
					    // string is formatted with "7".
					    int size = groupMap.size();
						HomeActivity.setTitleText(activity.getResources().getString(R.string.album, size+""));
					 }
					 
					 List<Song> songs = MainApplication.getAllSongs();
					 // Once no current songs are left, in the library or the queue, the queue and
					 // the saved selection are cleared and the service is stopped, so playback
					 // cannot point at deleted files.
					 if (songs.size() == 0 || MainApplication.songList.size() == 0) {
							// The emptied queue is saved with a selected position of -1 before the
							// service is stopped and the home UI refreshed.
							MainApplication.songList.clear();
							AppUtils.savePreference("selected_list", MainApplication.songList, activity);
							AppUtils.savePreference("selected_position", -1, activity);
							Intent intent = new Intent(activity, MusicService.class);
							activity.stopService(intent);
							HomeActivity.updateUI();
					 }
				}
				
				// The success message appears only when every song of the album was deleted, while
				// any partial delete shows the not-deleted message and leaves the adapter
				// unchanged.
				String message = activity.getResources().getString(R.string.album_delete_message);
				AppUtils.showAlertDialog(activity, message);
			} else {
				String message = activity.getResources().getString(R.string.album_not_delete_message);
				AppUtils.showAlertDialog(activity, message);
			}
		};
	}
	
	/**
	 * Cached child views of one grid cell, stored as the cell's tag so getView can skip repeated
	 * lookups.
	 */
	public class AlbumViewHolder{
		
		TextView titleView;
		ImageView coverView;
		TextView countView;
		RelativeLayout detailLayout;
	}
}
