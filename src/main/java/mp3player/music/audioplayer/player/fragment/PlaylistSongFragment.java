/*
 * Shows the songs of the playlist whose id is in MainApplication.selectedPlaylistId and starts
 * playback when a row is tapped. onCreateView inflates the shared song-list layout and passes it
 * to initViews, which sets up the home screen header, builds the adapter from the
 * playlist-to-songs map and installs the click handler. A tap writes the queue, index and play
 * flags into MainApplication statics before it starts MusicService or signals it through
 * songChangeHandler. The adapter is kept in a static field so refreshSongList can redraw the list
 * from outside the fragment.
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
import java.util.Map;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.adapter.SongListAdapter;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaylistSongFragment extends Fragment {

    /**
     * Static so refreshSongList can reach the adapter from the most recent view; stays null until
     * a non-empty playlist has been shown, in which case refreshSongList does nothing.
     */
    private static SongListAdapter songAdapter = null;

    public PlaylistSongFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);
        HomeActivity.setSearchIconVisible(true);
        HomeActivity.setTitleText(getActivity().getResources().getString(R.string.playlist));

        final Context context = getActivity().getApplicationContext();
        ListView songView = (ListView) rootView.findViewById(R.id.song_listview);

        // Ids of zero or below count as no selection: no adapter or click listener is set and the
        // list stays empty.
        int selectedPlaylistId = MainApplication.selectedPlaylistId;

        Map<Integer, List<Song>> playlistSongsMap = null;
        final List<Song> playlistSongs;

        if(selectedPlaylistId > 0){

            playlistSongsMap = MainApplication.getPlaylistSongsMap();

            if(playlistSongsMap != null && playlistSongsMap.size() > 0) {

                // A missing key or an empty list also leaves the view without an adapter or
                // listener.
                playlistSongs = playlistSongsMap.get(selectedPlaylistId);

                if(playlistSongs != null && playlistSongs.size() > 0){

                    // The shown list is published as the same object that is handed to the adapter
                    // below.
                    MainApplication.playlistSongs = playlistSongs;
                    //create and set adapter
                    songAdapter = new SongListAdapter(playlistSongs, context, getActivity(), "DeletePlaylist", false);
                    songView.setAdapter(songAdapter);

                    //set click listener
                    songView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                            //play selected song
                            MainApplication.songList = playlistSongs;
                            // The queue is the playlist list itself, not a copy, and shuffle is
                            // switched off.
                            MainApplication.isShuffle = false;
                            MainApplication.playImmediately = true;

                            // The row position can serve as the queue index because the adapter
                            // was built from this same list. For example, tapping the third row
                            // sets index 2.
                            MainApplication.currentSongIndex = position;

                            // There are three paths. A stopped service is started. A running
                            // service with no handler is stopped and started again. Otherwise a
                            // message is sent through the handler.
                            boolean isServiceRunning = AppUtils.isServiceRunning(MusicService.class.getName(), context);

                            if(!isServiceRunning){

                                Intent playIntent = new Intent(context, MusicService.class);
                                context.startService(playIntent);

                            } else {

                                if (MainApplication.songChangeHandler == null) {

                                    Intent playIntent = new Intent(context, MusicService.class);
                                    context.stopService(playIntent);
                                    context.startService(playIntent);

                                } else {
                                    // The sent message has no what code or data, so its arrival
                                    // alone is the signal.
                                    if (MainApplication.songChangeHandler.obtainMessage() != null) {
                                        //send message
                                        MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
                                    } else {

                                        Intent playIntent = new Intent(context, MusicService.class);
                                        context.stopService(playIntent);
                                        context.startService(playIntent);
                                    }
                                }
                            }

                            // Header and controls are refreshed after the service has been told,
                            // reading the statics set above.
                            HomeActivity.updateUI();
                            HomeActivity.updateControls();
                        }
                    });
                }
            }
        }
    }

    public static void refreshSongList(){

        if(songAdapter != null){

            songAdapter.notifyDataSetChanged();
        }
    }
}
