/*
 * Shows the songs of one album, named by the "SelectedAlbum" argument, and plays a tapped song.
 * setupList looks that name up in MainApplication's album map. Without arguments, a name, the map
 * or a matching entry, the list stays empty and no click listener is set. A tap follows the same
 * start, restart or message sequence as the all-songs screen, but with only this album's songs as
 * the play list.
 */
package mp3player.music.audioplayer.player.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.adapter.SongListAdapter;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class SongListFragment extends Fragment {

	/**
	 * Held statically so refreshAdapter can redraw it; it is replaced each time an album's list is
	 * built.
	 */
	private static SongListAdapter songAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_all_song, container, false);
		setupList(view);
		return view;
	}

	private void setupList(View view) {

		HomeActivity.setMenuIconVisible(true);
		AppUtils.adjustRefCount(true);

		final Context context = getActivity().getApplicationContext();

		ListView songListView = (ListView) view.findViewById(R.id.song_listview);

		Bundle data = getArguments();

		if (data != null) {

			final String selectedAlbum = data.getString("SelectedAlbum");
			// The title is set before the null check, so a missing name is passed straight to
			// setTitleText.
			HomeActivity.setTitleText(selectedAlbum);

			if (selectedAlbum != null) {
				TreeMap<String, List<Song>> albumMap = MainApplication.getAlbumMap();

				if (albumMap != null) {

					final List<Song> songs = albumMap.get(selectedAlbum);

					if (songs != null) {

						songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);

						songListView.setAdapter(songAdapter);

						songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								// The shared play list becomes only this album's songs, so
								// position indexes into the album, not the full library. For
								// example, tapping the third row plays index 2 of the album.
								MainApplication.songList = songs;
								MainApplication.isPaused = false;
								MainApplication.playImmediately = true;
								MainApplication.currentSongIndex = position;

								boolean isRunning = AppUtils.isServiceRunning(MusicService.class.getName(), context);

								// A stopped service is started. A running one without a
								// song-change handler is stopped and started again. With a
								// handler, an empty message is sent, falling back to a restart if
								// obtainMessage returns null.
								if (!isRunning) {

									Intent in = new Intent(context, MusicService.class);
									context.startService(in);

								} else if (MainApplication.songChangeHandler == null) {

									Intent in = new Intent(context, MusicService.class);
									context.stopService(in);
									context.startService(in);

								} else {

									if (MainApplication.songChangeHandler.obtainMessage() != null) {
										MainApplication.songChangeHandler
												.sendMessage(MainApplication.songChangeHandler.obtainMessage());
									} else {
										Intent in = new Intent(context, MusicService.class);
										context.stopService(in);
										context.startService(in);
									}
								}

								HomeActivity.updateUI();
								HomeActivity.updateControls();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Redraws the last album list built here, if any has been built.
	 */
	public static void refreshAdapter() {
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}
}
