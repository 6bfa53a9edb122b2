/*
 * Lists the user's favorite songs, with their count in the title, and starts playback of a tapped
 * song. initView binds the list from MainApplication.getFavoriteSongs to a SongListAdapter created
 * with "DeleteFavorite" and false, where the artist, folder and genre lists pass null and true. A
 * tap sets the shared playback fields in MainApplication and then starts MusicService or messages
 * its handler. onResume loads favorites when none are held and redraws through the static adapter,
 * which refreshSongs also uses.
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

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.adapter.SongListAdapter;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class FavoriteSongsFragment extends Fragment {

    /**
     * Static, so it refers to the adapter of the latest instance whose view found a non-null
     * favorites list; null before that.
     */
    private static SongListAdapter songAdapter = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {

        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);

        HomeActivity.setSearchIconVisible(true);

        final Context context = getActivity().getApplicationContext();

        ListView list = (ListView) rootView.findViewById(R.id.song_listview);

        final List<Song> songs = MainApplication.getFavoriteSongs();

        if(songs != null){

            // The count is turned into a string before formatting, so five favorites put the text
            // "5" into the title resource.
            HomeActivity.setTitleText(getResources().getString(R.string.favorite, ""+songs.size()));

            songAdapter = new SongListAdapter(songs, context, getActivity(), "DeleteFavorite", false);

            list.setAdapter(songAdapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Written before the service call below, so the tapped position indexes this
                    // same favorites list; tapping the second row sets currentSongIndex to 1.
                    MainApplication.songList = songs;
                    MainApplication.isShuffle = false;

                    //Update track index
                    MainApplication.currentSongIndex = position;

                    //Start media instantly
                    MainApplication.playImmediately = true;

                    // Start the service if it is not running or no handler is registered,
                    // otherwise post an empty message to the handler; the final branch also starts
                    // the service.
                    boolean serviceStatus = AppUtils.isServiceRunning(MusicService.class.getName(), context);

                    if (!serviceStatus) {

                        Intent intent = new Intent(context, MusicService.class);
                        context.startService(intent);

                    } else if (MainApplication.songChangeHandler == null) {
                        Intent intent = new Intent(context, MusicService.class);
                        context.startService(intent);

                    } else if (MainApplication.songChangeHandler.obtainMessage() != null) {
                        MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
                    } else {
                        // Service must be down. So start it.
                        Intent intent = new Intent(context, MusicService.class);
                        context.startService(intent);
                    }


                    HomeActivity.updateUI();

                    //Update seekbar
                    HomeActivity.updateControls();

                }
            });

        }else{
            // With no favorites list the title shows a count of 0 and no adapter is set.
            HomeActivity.setTitleText(getResources().getString(R.string.favorite, ""+0));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView runs before onResume, so initView may already have read a null or empty
        // list. Favorites are loaded only when the held list is null or empty, and the current
        // adapter is then told to redraw.
        if(MainApplication.getFavoriteSongs() == null || MainApplication.getFavoriteSongs().size() == 0) {
            MainApplication.loadFavorites(getActivity());

            refreshSongs();
        }
    }

    /**
     * Does nothing when no adapter has been created yet.
     */
    public static void refreshSongs() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
}
