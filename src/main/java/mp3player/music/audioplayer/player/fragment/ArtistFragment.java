/*
 * Lists artists in a grid, reusing the album grid layout. loadArtists reads the shared artist map,
 * keeps each artist with at least one song, pairs the name with the album id of that artist's
 * first song, and passes both parallel lists to ArtistAdapter. It also shows the search icon. A
 * null map leaves the grid without an adapter and the title at 0.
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
import mp3player.music.audioplayer.player.adapter.ArtistAdapter;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class ArtistFragment extends Fragment {

    /**
     * Static but only assigned here; a new adapter replaces it each time the view is built.
     */
    private static ArtistAdapter artistAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_album, container, false);
        loadArtists(view);
        return view;
    }

    private void loadArtists(View view) {

        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);

        HomeActivity.setSearchIconVisible(true);

        TreeMap<String, List<Song>> artistMap = MainApplication.getArtistMap();

        if (artistMap != null) {
            // The count is passed as an int here, where the album screen passes a string. It
            // counts every map key, including artists skipped below for having no songs.
            HomeActivity.setTitleText(getResources().getString(R.string.artist, artistMap.size()));
            List<String> artistNameArray = new ArrayList<String>();
            List<Integer> albumIdArray = new ArrayList<Integer>();

            if (artistMap != null) {

                for (String key : artistMap.keySet()) {

                    AppUtils.logVerbose("Key : " + key);

                    List<Song> songs = artistMap.get(key);

                    if (songs != null && songs.size() > 0) {

                        // The album id of the artist's first song is what the adapter receives for
                        // this name, at the same index in the second list.
                        int albumId = artistMap.get(key).get(0).getAlbumId();

                        artistNameArray.add(key);
                        albumIdArray.add(albumId);
                    }
                }
            }
            GridView gridView = (GridView) view.findViewById(R.id.grid);
            artistAdapter = new ArtistAdapter(artistNameArray, albumIdArray, getActivity().getApplicationContext(),
                    getActivity());
            gridView.setAdapter(artistAdapter);
        } else {
            HomeActivity.setTitleText(getResources().getString(R.string.artist, 0));
        }
    }

}
