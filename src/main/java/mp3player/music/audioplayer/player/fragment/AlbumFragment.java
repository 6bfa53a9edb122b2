/*
 * Lists albums in a grid. loadAlbums reads the shared album map from MainApplication, keeps each
 * album that has at least one song, pairs its name with the album id of its first song, and passes
 * the two parallel lists to AlbumAdapter. When the map is null, the title shows a count of 0 and
 * no adapter is set.
 */
package mp3player.music.audioplayer.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.adapter.AlbumAdapter;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class AlbumFragment extends Fragment {

	private AlbumAdapter albumAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_album, container, false);
		loadAlbums(view);
		return view;
	}

	private void loadAlbums(View view) {

		HomeActivity.setMenuIconVisible(true);
		AppUtils.adjustRefCount(true);

		TreeMap<String, List<Song>> albumMap = MainApplication.getAlbumMap();

		if (albumMap != null) {

			// The title count is the map's size, so it includes albums whose song list is null or
			// empty, even though those are left out of the grid.
			HomeActivity.setTitleText(getResources().getString(R.string.album, albumMap.size() + ""));

			List<String> albumNameArray = new ArrayList<String>();
			List<Integer> albumIdArray = new ArrayList<Integer>();

			if (albumMap != null) {

				for (String key : albumMap.keySet()) {

					AppUtils.logVerbose("Key : " + key);

					List<Song> songs = albumMap.get(key);

					if (songs != null && songs.size() > 0) {

						// Only the first song's album id is kept. It is added at the same index as
						// the name, so the two lists stay aligned for the adapter.
						int albumId = albumMap.get(key).get(0).getAlbumId();

						albumNameArray.add(key);
						albumIdArray.add(albumId);
					}
				}
			}
			GridView gridView = (GridView) view.findViewById(R.id.grid);
			albumAdapter = new AlbumAdapter(albumNameArray, albumIdArray, getActivity().getApplicationContext(),
					getActivity());
			gridView.setAdapter(albumAdapter);

		} else {
			HomeActivity.setTitleText(getResources().getString(R.string.album, 0 + ""));
		}
	}
}
