/*
 * Backs an artist grid: each cell shows an artist name, that artist's song count from the shared
 * artist map, and album art loaded from MediaStore by album id. Tapping a cell opens the artist's
 * song fragment in HomeActivity, and tapping its detail area opens an options dialog. From that
 * dialog the artist's songs can be added to favorites or to a new or existing playlist, or
 * deleted. Deletion asks for confirmation, then runs DeleteArtistTask: it deletes each song from
 * MediaStore and prunes it from the application-wide song collections in the background, then
 * updates the grid, the playback queue and the music service on the UI thread.
 */
package mp3player.music.audioplayer.player.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.LoadingDialog;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.fragment.ArtistSongsFragment;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

public class ArtistAdapter extends BaseAdapter {

	/**
	 * Inflates grid cells from the ctx passed to the constructor.
	 */
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * artistNames and albumIds are parallel lists indexed by grid position; a deletion removes the
	 * same index from both so they stay aligned.
	 */
	private List<String> artistNames = null;
	private List<Integer> albumIds = null;
	/**
	 * Captured once at construction and used for song counts, the favorite and playlist actions,
	 * and the final key removal after a delete.
	 */
	private TreeMap<String, List<Song>> artistSongMap = MainApplication.getArtistMap();
	/**
	 * Held as fields so the playlist row handlers can dismiss the options dialog that opened them
	 * as well as their own dialog.
	 */
	private Dialog addToPlaylistDialog = null, optionsDialog = null;
	/**
	 * Rebuilt by each DeleteArtistTask run in the background and read afterwards in onPostExecute
	 * to find out whether the current song was removed.
	 */
	private List<Song> deletedSongs = null;
	/**
	 * Album and folder keys whose song lists became empty during a delete; their map entries are
	 * removed after all songs have been processed.
	 */
	private List<String> emptiedAlbumNames = new ArrayList<String>();
	private List<String> emptiedFolderNames = new ArrayList<String>();
	/**
	 * Null whenever no loading dialog is showing, so onPreExecute creates one only when none
	 * exists and onPostExecute sets it back to null.
	 */
	private LoadingDialog progressDialog = null;

	/**
	 * Used for dialogs, resources and the content resolver, and cast to HomeActivity when opening
	 * fragments.
	 */
	private FragmentActivity context;

	/**
	 * ctx supplies the inflater and the image loader configuration; the FragmentActivity is kept
	 * for all later UI work.
	 */
	public ArtistAdapter(List<String> artistNames, List<Integer> albumIds,
			Context ctx, FragmentActivity context) {
		this.artistNames = artistNames;
		this.albumIds = albumIds;
		this.inflater = LayoutInflater.from(ctx);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
	}
	@Override
	public int getCount() {
		return artistNames.size();
	}

	@Override
	public Object getItem(int index) {
		return getArtistName(index);
	}

	/**
	 * Same lookup as getItem but typed as String; throws for positions outside the list.
	 */
	public String getArtistName(int index) {
		return artistNames.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0, so rows have no stable ids.
		return 0;
	}

	/**
	 * Caches a cell's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ArtistViewHolder {
		TextView titleView, countView;
		ImageView coverView;
		RelativeLayout detailLayout;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		final ArtistViewHolder holder;
		// A null rowView means a new cell must be inflated; otherwise the recycled view's holder
		// is reused.
		if (rowView == null) {
			holder = new ArtistViewHolder();
			rowView = inflater.inflate(R.layout.custom_gridview_row, null);
			holder.titleView = (TextView) rowView.findViewById(R.id.album_title_textview);
			holder.titleView.setTypeface(AppUtils.getTypeface());
			holder.coverView = (ImageView) rowView.findViewById(R.id.album_imageview);
			holder.countView = (TextView) rowView.findViewById(R.id.count_textview);
			holder.countView.setTypeface(AppUtils.getTypeface());
			holder.detailLayout = (RelativeLayout) rowView.findViewById(R.id.detail_relativelayout);
			rowView.setTag(holder);
		} else {
			holder = (ArtistViewHolder) rowView.getTag();
		}


		// The three listed skin names get custom_layout_selector and any other non-null value gets
		// custom_layout_selector_light; a null background leaves whatever the recycled row already
		// had.
		String background = AppUtils.getBackground(context);
		if (background != null) {
			if (background.equalsIgnoreCase("skin_1")
					|| background.equalsIgnoreCase("skin_2")
					|| background.equalsIgnoreCase("skin_6")) {
				// setBackground exists only from API 16; older devices use setBackgroundDrawable
				// with the same drawables.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.coverView.setBackground(android.support.v4.content.ContextCompat.getDrawable(context,
							R.drawable.custom_layout_selector));
					holder.detailLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(context,
							R.drawable.custom_layout_selector));
					holder.titleView.setBackground(android.support.v4.content.ContextCompat.getDrawable(context,
							R.drawable.custom_layout_selector));
					holder.countView.setBackground(android.support.v4.content.ContextCompat.getDrawable(context,
							R.drawable.custom_layout_selector));
				} else {
					holder.coverView.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.custom_layout_selector));
					holder.detailLayout.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.custom_layout_selector));
					holder.titleView.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.custom_layout_selector));
					holder.countView.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.custom_layout_selector));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.coverView.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
					holder.detailLayout.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
					holder.titleView.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
					holder.countView.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
				} else {
					holder.coverView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
					holder.detailLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
					holder.titleView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
					holder.countView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
				}
			}
		}

		final String artistName = artistNames.get(position);
		holder.titleView.setText(artistName);
		// The name is stored on detailLayout so its click handler reads it from the clicked view.
		holder.detailLayout.setTag(artistName);

		int albumId = albumIds.get(position);
		// Every name in artistNames needs an entry in artistSongMap, otherwise get returns null
		// and size() throws.
		int sizeSongs = artistSongMap.get(artistName).size();
		holder.countView.setText(sizeSongs + " music");
		String imageUri = "content://media/external/audio/albumart/" + albumId;
		// The artist placeholder is shown with FIT_CENTER while loading and again on failure; a
		// loaded cover switches to FIT_XY to fill the cell.
		imageLoader.displayImage(imageUri, holder.coverView, MainApplication.displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				holder.coverView.setImageResource(R.drawable.tab_artist);
				holder.coverView.setScaleType(ScaleType.FIT_CENTER);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				holder.coverView.setScaleType(ScaleType.FIT_XY);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
				holder.coverView.setImageResource(R.drawable.tab_artist);
				holder.coverView.setScaleType(ScaleType.FIT_CENTER);
			}
		});
		// A new listener is set on each bind so the captured position matches the row's current
		// position, which the delete path uses to remove list entries.
		holder.detailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String artistName = (String) v.getTag();
				showArtistOptions(artistName, position);
			}
		});
		// The artist name for the fragment comes from the title text, read through the holder
		// stored in the row's tag.
		rowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArtistViewHolder holder = (ArtistViewHolder) v.getTag();
				if (holder != null) {
					String artistName = holder.titleView.getText().toString();
					AppUtils.logVerbose("Artist Name : " + artistName);
					Bundle bundle = new Bundle();
					bundle.putString("SelectedArtist", artistName);
					Fragment fragment = new ArtistSongsFragment();
					fragment.setArguments(bundle);
					((HomeActivity) context).showFragment(fragment, true,
							"ArtistSongFragment");
				}
			}
		});
		return rowView;
	}
	/**
	 * Builds a fresh options dialog for one artist; position is passed through to the delete path
	 * so the grid row can be removed later.
	 */
	private void showArtistOptions(final String artistName, final int position) {
		/* Show Options For Selected Artist Item */
		AppUtils.logVerbose("Selected Artist : " + artistName);
		optionsDialog = new Dialog(context);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setContentView(R.layout.custom_list_item_dialog);
		optionsDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		optionsDialog.setCanceledOnTouchOutside(false);
		optionsDialog.show();

		LinearLayout playlistLayout = (LinearLayout) optionsDialog
				.findViewById(R.id.add_to_playlsit_linearlayout);
		LinearLayout favoriteLayout = (LinearLayout) optionsDialog
				.findViewById(R.id.add_to_favorite_linearlayout);
		LinearLayout ringtoneLayout = (LinearLayout) optionsDialog
				.findViewById(R.id.ringtone_linearlayout);
		// Ringtone and details do not apply to an artist, so those rows are hidden.
		ringtoneLayout.setVisibility(View.GONE);
		LinearLayout detailLayout = (LinearLayout) optionsDialog
				.findViewById(R.id.details_linearlayout);
		detailLayout.setVisibility(View.GONE);
		LinearLayout closeLayout = (LinearLayout) optionsDialog
				.findViewById(R.id.close_linearlayout);
		LinearLayout deleteLayout = (LinearLayout) optionsDialog
				.findViewById(R.id.delete_linearlayout);

		closeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();

			}
		});
		playlistLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddToPlaylistDialog(artistName);
			}
		});
		favoriteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tries to insert every song as a favorite; the toast appears if at least one
				// insert returned a positive row id, so already-favorite songs alone produce no
				// message.
				if (artistName != null && artistSongMap != null) {
					List<Song> songLists = artistSongMap.get(artistName);
					if (songLists != null) {
						boolean isFavorite = false;
						for (int index = 0; index < songLists.size(); index++) {
							Song song = songLists.get(index);
							if (song != null) {
								long rowId = PlayerDatabaseUtils
										.insertFavoriteSong(song.getId(), context);
								if (rowId > 0) {
									isFavorite = true;
								}
							}
						}
						if (isFavorite) {
							String alertMessage = context.getResources()
									.getString(
											R.string.artist_add_favorite_successfully);
							Toast.makeText(context, alertMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				// The options dialog closes whether or not anything was added.
				optionsDialog.dismiss();
			}
		});
		deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (artistName != null) {
					// The options dialog closes before the confirmation opens, so only one dialog
					// is on screen.
					optionsDialog.dismiss();
					showDeleteConfirmation(artistName, position);
				}
			}
		});
	}

	/**
	 * Lists a create-playlist row first, then one row per stored playlist in list order, all
	 * stacked in add_playlist_linearlayout.
	 */
	private void showAddToPlaylistDialog(final String artistName) {
		/* Show Add To Playlist Dialog */
		addToPlaylistDialog = new Dialog(context);
		addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addToPlaylistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
		addToPlaylistDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		addToPlaylistDialog.setCanceledOnTouchOutside(false);
		addToPlaylistDialog.show();

		LinearLayout closeLayout = (LinearLayout) addToPlaylistDialog
				.findViewById(R.id.close_linearlayout);
		closeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addToPlaylistDialog.dismiss();

			}
		});
		String createPlaylistName = context.getResources().getString(
				R.string.create_playlist);
		LinearLayout addPlaylistLayout = (LinearLayout) addToPlaylistDialog
				.findViewById(R.id.add_playlist_linearlayout);
		// Id -1 marks the create-playlist row, which shows a name field and a done icon instead of
		// a name.
		addPlaylistRow(createPlaylistName, -1, addPlaylistLayout, artistName);
		List<Playlist> playlistNames = MainApplication.getPlaylists();
		if (playlistNames != null && playlistNames.size() > 0) {
			for (int index = 0; index < playlistNames.size(); index++) {
				Playlist playlist = playlistNames.get(index);
				if (playlist != null) {
					addPlaylistRow(playlist.getName(), playlist.getId(),
							addPlaylistLayout, artistName);
				}
			}
		}
	}

	/**
	 * Inflates one playlist row and wires it to add all of the artist's songs either to a newly
	 * created playlist (done icon) or to an existing one (row tap).
	 */
	private void addPlaylistRow(final String playlistName,
			final long playlistId, LinearLayout addPlaylistLayout,
			final String artistName) {
		/* Add Playlist Row in Add To Playlist Dialog */
		final RelativeLayout rowLayout = (RelativeLayout) View.inflate(
				context, R.layout.custom_created_playlist_dialog_row, null);
		final TextView nameView = (TextView) rowLayout
				.findViewById(R.id.playlist_name_textview);
		nameView.setText(playlistName);
		nameView.setTextSize(20);
		// Autoboxed to Long, which is why the row click handler casts the tag back with (Long).
		nameView.setTag(playlistId);
		final EditText folderNameEdit = (EditText) rowLayout
				.findViewById(R.id.folder_name_edittext);
		ImageView doneButton = (ImageView) rowLayout
				.findViewById(R.id.icon_imageview);
		// The row with id -1 is the "create playlist" entry with a name field
		if (playlistId == -1) {
			doneButton.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.GONE);
			folderNameEdit.setVisibility(View.VISIBLE);
		} else {
			doneButton.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			folderNameEdit.setVisibility(View.GONE);
		}
		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String createPlaylistName = folderNameEdit.getText()
						.toString();
				// A positive id means the playlist was created; any other value is treated as a
				// duplicate name and shows the playlist-exists alert.
				int playlistId = PlayerDatabaseUtils.insertPlayList(
						createPlaylistName, context);
				if (playlistId > 0) {
					// Keeps the in-memory playlist list in step with the database so the next
					// dialog lists the new playlist.
					MainApplication.getPlaylists().add(
							new Playlist(playlistId, createPlaylistName));
					if (artistName != null && artistSongMap != null) {
						List<Song> artistSongLists = artistSongMap.get(artistName);
						if (artistSongLists != null) {
							boolean isSongAdded = false;
							for (int index = 0; index < artistSongLists.size(); index++) {
								Song song = artistSongLists.get(index);
								if (song != null) {
									long rowid = PlayerDatabaseUtils
											.insertPlayListSong(song.getId(),
													playlistId + "", context);
									if (rowid > 0) {
										isSongAdded = true;
									}
								}
							}
							// If no song insert returned a positive row id, both dialogs stay open
							// and no message is shown.
							if (isSongAdded) {
								addToPlaylistDialog.dismiss();
								optionsDialog.dismiss();
								String alertMessage = context.getResources()
										.getString(
												R.string.artist_song_added_message);
								AppUtils.showAlertDialog(context,alertMessage);
							}
						}
					}
				} else {
					String alertMessage = context.getResources()
							.getString(R.string.playlist_exists_message);
					AppUtils.showAlertDialog(context,alertMessage);
				}
			}
		});
		// Row taps add the songs to an existing playlist; the create row carries id -1 and is
		// ignored here.
		rowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TextView textView = (TextView) rowLayout
						.findViewById(R.id.playlist_name_textview);
				long playlistId = (Long) textView.getTag();
				if (playlistId != -1) {
					if (artistName != null && artistSongMap != null) {
						List<Song> artistSongLists = artistSongMap.get(artistName);
						if (artistSongLists != null) {
							boolean isSongAdded = false;
							for (int index = 0; index < artistSongLists.size(); index++) {
								Song song = artistSongLists.get(index);
								if (song != null) {
									long rowid = PlayerDatabaseUtils
											.insertPlayListSong(song.getId(),
													playlistId + "", context);
									if (rowid > 0) {
										isSongAdded = true;
									}
								}
							}
							// Success closes both dialogs; when every insert failed only the
							// playlist dialog closes and the song-exists alert is shown instead.
							if (isSongAdded) {
								addToPlaylistDialog.dismiss();
								optionsDialog.dismiss();
								String alertMessage = context.getResources()
										.getString(
												R.string.artist_song_added_message);
								AppUtils.showAlertDialog(context,alertMessage);
							} else {
								addToPlaylistDialog.dismiss();
								String alertMessage = context.getResources()
										.getString(R.string.song_exists_message);
								AppUtils.showAlertDialog(context,alertMessage);
							}
						}
					}
				}
			}
		});
		addPlaylistLayout.addView(rowLayout);
	}

	/**
	 * Shows nothing when artistSongMap is null; otherwise deletion starts only from the yes
	 * button.
	 */
	private void showDeleteConfirmation(final String artistName, final int position) {
		/* Show Delete Confirmation Dialog */
		if (artistSongMap != null) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_option_alert_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			TextView messageView = (TextView) dialog.findViewById(R.id.alert_message_textview);
			// Reuses the playlist delete message string, formatted with the artist name.
			messageView.setText(context.getResources().getString(R.string.playlist_delete_message, artistName));
			Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
			Button noButton = (Button) dialog.findViewById(R.id.no_button);

			noButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			yesButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteArtist(artistName, position);
				}
			});
		}
	}

	/**
	 * A new task is created per request because an AsyncTask instance can be executed only once.
	 */
	private void deleteArtist(final String artistName, final int position) {
		DeleteArtistTask deleteArtistTask = new DeleteArtistTask(artistName, position);
		deleteArtistTask.execute();
	}

	/**
	 * Deletes an artist's songs off the UI thread, then updates the adapter and playback state in
	 * onPostExecute.
	 */
	class DeleteArtistTask extends AsyncTask<Void, Void, Boolean> {
		String artistName = null;
		int position = -1;

		public DeleteArtistTask(String artistName, int position) {
			this.artistName = artistName;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean deleteResult = false;
			// Reset on every run so onPostExecute sees only this run's deletions.
			deletedSongs = new ArrayList<Song>();
			List<Song> deleteSongs = new ArrayList<Song>();
			if (artistSongMap != null) {
				try {
					boolean isDelete = false;
					// Copying the list lets the loop remove songs from the map's own list without
					// disturbing its iteration; a missing map entry makes addAll throw, the catch
					// swallows it, and the result stays false.
					deleteSongs.addAll(artistSongMap.get(artistName));
					if (deleteSongs != null) {
						for (int index = 0; index < deleteSongs.size(); index++) {
							AppUtils.logVerbose("Deleted Artist Song List Size : " + deleteSongs.size());
							Song song = deleteSongs.get(index);
							if (song != null) {
								// The path goes inside a single-quoted SQL literal, so each quote
								// is doubled: a/It's.mp3 becomes a/It''s.mp3.
								String data = song.getPath().replaceAll("'",
										"''");
								// Deletes by file path, and the returned count tells whether this
								// song's row existed.
								int rowDeleted = context
										.getContentResolver()
										.delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												MediaStore.Audio.Media.DATA
														+ "='" + data + "'",
												null);
								if (rowDeleted > 0) {
									isDelete = true;
								}

								// Cleanup for a song runs only when its own delete removed a row.
								if (rowDeleted > 0) {
									deletedSongs.add(song);
									// A song queued above the playing one moves it up by one.
									int queueIndex = MainApplication.songList.indexOf(song);
									// With queue [A, B, C] and currentSongIndex 2 (C), deleting A
									// gives queueIndex 0, so the index becomes 1, which still
									// points at C after A is removed from songList further down;
									// the index must be read before that removal.
									if (queueIndex > -1 && queueIndex < MainApplication.currentSongIndex) {
										MainApplication.currentSongIndex--;
									}
									AppUtils.logVerbose("Added Deleted Artist Song List Size : " + deletedSongs.size());
									long rowDeleteFavorite = PlayerDatabaseUtils.deleteFavoriteSong(
											song.getId(), context);
									if (rowDeleteFavorite > 0) {
										MainApplication.getFavoriteSongs().remove(song);
									}
									long rowDeletePlaylist = PlayerDatabaseUtils
											.deletePlayListSongsBySongId(song.getId(), context);
									if (rowDeletePlaylist > 0) {
										// Any removed playlist link causes the whole playlist list
										// to be reloaded rather than edited in place.
										MainApplication.refreshPlaylists(context);
									}
									long rowDeleteRecent = PlayerDatabaseUtils.deleteRecentPlaySong(
											song.getId(), context);
									if (rowDeleteRecent > 0) {
										MainApplication.getRecentPlaySongList().remove(song);
									}
									Map<String, List<Song>> albumMap = MainApplication
											.getAlbumMap();
									if (albumMap != null) {
										// Stops at the first album holding the song, so only one
										// album entry is pruned per song.
										for (String key : albumMap.keySet()) {
											List<Song> albumSongLists = albumMap.get(key);
											if (albumSongLists != null) {
												if (albumSongLists.contains(song)) {
													albumSongLists.remove(song);

													// The key is only recorded here; removing it from
													// the map while iterating keySet would throw
													// ConcurrentModificationException.
													if (albumSongLists.size() == 0) {
														emptiedAlbumNames.add(key);
													}
													break;
												}
											}
										}
									}
									Map<String, List<Song>> artistMap = MainApplication
											.getArtistMap();
									if (artistMap != null) {
										// The song leaves its artist's list, but the artist key
										// itself is removed only in onPostExecute, using the
										// adapter's position.
										for (String key : artistMap.keySet()) {
											List<Song> artistSongLists = artistMap.get(key);
											if (artistSongLists != null) {
												if (artistSongLists.contains(song)) {
													artistSongLists.remove(song);
													break;
												}
											}
										}
									}

									Map<String, List<Song>> folderMap = MainApplication
											.getFolderMap();
									if (folderMap != null) {
										for (String key : folderMap.keySet()) {
											List<Song> folderSongLists = folderMap.get(key);
											if (folderSongLists != null) {
												if (folderSongLists
														.contains(song)) {
													folderSongLists
															.remove(song);
													if (folderSongLists
															.size() == 0) {
														emptiedFolderNames
																.add(key);
													}
													break;
												}
											}
										}
									}
									// Removal from the library list later drives the empty-library
									// check in onPostExecute.
									List<Song> allSongLists = MainApplication.getAllSongs();
									if (allSongLists != null) {
										if (allSongLists.contains(song)) {
											allSongLists.remove(song);
										}
									}
									if (MainApplication.songList != null
											&& MainApplication.songList
											.size() > 0) {
										if (MainApplication.songList
												.contains(song)) {
											MainApplication.songList
													.remove(song);
										}
									}
									if (MainApplication.playlistSongs != null
											&& MainApplication.playlistSongs
											.size() > 0) {
										if (MainApplication.playlistSongs
												.contains(song)) {
											MainApplication.playlistSongs
													.remove(song);
										}
									}
								}
							}
						}
						// Emptied album keys are removed only now that every keySet loop has
						// finished.
						if(emptiedAlbumNames!=null && emptiedAlbumNames.size()>0){
							AppUtils.logVerbose("Deleted Album Name List size : "+emptiedAlbumNames.size());
							Map<String,List<Song>> albumSongMap = MainApplication.getAlbumMap();
							for(int index=0; index<emptiedAlbumNames.size(); index++){
								String albumName = emptiedAlbumNames.get(index);
								if(albumSongMap.containsKey(albumName)){
									albumSongMap.remove(albumName);
								}				
							}
						}
						// Same deferred removal for folders whose song lists became empty.
						if(emptiedFolderNames!=null && emptiedFolderNames.size()>0){
							AppUtils.logVerbose("Deleted Folder Name List size : "+emptiedFolderNames.size());
							Map<String,List<Song>> folderSongMap = MainApplication.getFolderMap();
							for(int index=0; index<emptiedFolderNames.size(); index++){
								String folderName = emptiedFolderNames.get(index);
								if(folderSongMap.containsKey(folderName)){
									folderSongMap.remove(folderName);
								}				
							}
						}
					}
					// The artist counts as deleted only when every one of its songs was.
					deleteResult = isDelete && deletedSongs.size() == deleteSongs.size();
				} catch (Exception e) {
				}
			}
			// Stays false when an exception was thrown, even though songs processed before it
			// remain removed.
			return deleteResult;
		}

		@Override
		protected void onPostExecute(Boolean deleteResult) {
			// Nulling the dialog lets the next task's onPreExecute create a new one.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Every song removal above runs only for a song whose MediaStore delete succeeded. A
			// false result leaves the artist in the grid, with the songs that were not deleted.
			if (deleteResult) {
				if (deletedSongs != null && deletedSongs.size() > 0) {
					AppUtils.logVerbose("Deleted Song List Size : "+ deletedSongs.size());
					boolean isCurrentSong = false;
					for (int deletedIndex = 0; deletedIndex < deletedSongs.size(); deletedIndex++) {
						Song deletedSong = deletedSongs.get(deletedIndex);
						// Song ids are truncated to int to compare with currentSongId.
						int deleteId = (int) deletedSong.getId();
						if (deleteId == MainApplication.currentSongId) {
							isCurrentSong = true;
						}
					}
					if (isCurrentSong) {
						// The index resets to 0 when fewer than two songs remain or it now points
						// past the end; for example a queue of 5 at index 4 shrinks to 4 songs, 4
						// >= 4, so playback restarts at 0.
						if (MainApplication.songList.size() < 2
								|| MainApplication.currentSongIndex >= MainApplication.songList
								.size()) {
							MainApplication.currentSongIndex = 0;
						}

						// The handler gets an empty message after the current position has been
						// adjusted.
						// An emptied queue has nothing to play; it is stopped below.
						if (MainApplication.songList.size() > 0 && MainApplication.songChangeHandler.obtainMessage() != null) {
							MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
						}
					}
				}
				// The row is dropped from the map and both parallel lists at the same index before
				// notifyDataSetChanged redraws the grid.
				if (position > -1) {
					artistSongMap.remove(artistName);
					artistNames.remove(position);
					albumIds.remove(position);
					notifyDataSetChanged();

					Map<String, List<Song>> artistMap = MainApplication
							.getArtistMap();
					if(artistMap!=null){
						// The title shows the remaining number of artist keys in the application's
						// artist map.
						HomeActivity.setTitleText(context
								.getResources().getString(
										R.string.artist,
										"" + artistMap.size()));
					}
					// When no songs are left in the library or the queue, the saved selection is
					// cleared, the stored position is set to -1, and the music service is stopped.
					if (MainApplication.getAllSongs().size() == 0 || MainApplication.songList.size() == 0) {
						MainApplication.songList.clear();
						AppUtils.savePreference("selected_list",
								MainApplication.songList, context);
						AppUtils.savePreference("selected_position", -1, context);

						Intent stopIntent = new Intent(context,
								MusicService.class);
						context.stopService(stopIntent);
						HomeActivity.updateUI();
					}
				}
				String alertMessage = context.getResources().getString(R.string.artist_delete_message);
				AppUtils.showAlertDialog(context, alertMessage);
			} else {
				// Also shown when the artist had no songs, since isDelete never became true.
				String alertMessage = context.getResources()
						.getString(
								R.string.artist_not_delete_message);
				AppUtils.showAlertDialog(context, alertMessage);
			}
		}
	}
}
