/*
 * Shows genres as a grid, with their count in the title. initView reads the sorted genre map from
 * MainApplication and builds two parallel lists, the genre keys and the album id of each genre's
 * first song, for GenresAdapter. Genres with a null or empty song list are left out. No item click
 * handler is set here.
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
import mp3player.music.audioplayer.player.adapter.GenresAdapter;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class GenreGridFragment extends Fragment {

    private GenresAdapter genreAdapter = null;

    public GenreGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {

        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);

        TreeMap<String, List<Song>> genres = MainApplication.getGenreMap();

        if(genres != null){

            // The count is the number of map keys, so it includes genres left out of the grid
            // below; it is passed to the resource as a string.
            HomeActivity.setTitleText(getResources().getString(R.string.genres, ""+genres.size()));

            // Filled together, so index i in both lists names the same genre, in the sorted key
            // order of the TreeMap.
            final List<String> genreKeys = new ArrayList<>();
            final List<Integer> albumIds = new ArrayList<>();


            if(genres != null){

                for(final String key : genres.keySet()){

                    AppUtils.logVerbose("Key : "+key);

                    List<Song> genreSongs = genres.get(key);

                    if(genreSongs != null) {

                        if (genreSongs.size() > 0) {

                            // Only the first song of each genre supplies the album id passed to
                            // the adapter for that genre.
                            int albumId = ((genres.get(key)).get(0)).getAlbumId();

                            genreKeys.add(key);
                            albumIds.add(albumId);

                        }
                    }
                }
            }

            GridView gridView = (GridView) rootView.findViewById(R.id.grid);

            genreAdapter = new GenresAdapter(genreKeys, albumIds, getActivity().getApplicationContext(), getActivity());

            gridView.setAdapter(genreAdapter);

        }else{
            // With no genre map the title shows 0 and the grid gets no adapter.
            HomeActivity.setTitleText(getResources().getString(R.string.genres, ""+0));
        }

    }
}
