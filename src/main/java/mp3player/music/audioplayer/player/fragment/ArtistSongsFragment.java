/*
 * Shows the songs of one artist and starts playback when a row is tapped. onCreateView inflates
 * the song-list layout and hands it to initView, which reads the artist name from the fragment
 * arguments, looks up that artist's list in the application-wide artist map and binds it to a
 * SongListAdapter. A tap copies the list and position into static fields of MainApplication, then
 * either starts MusicService or messages its handler, and finally refreshes the home screen
 * controls. refreshSongs lets other code redraw the list through the adapter kept in a static
 * field.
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

public class ArtistSongsFragment extends Fragment {

    /**
     * Static, so it holds the adapter of whichever instance built its view last, and stays null
     * until a view with a non-null song list has been built; refreshSongs depends on it.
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

        // Generic title first; it is replaced by the artist name below whenever arguments are
        // present, even when that name is null.
        HomeActivity.setTitleText(getActivity().getResources().getString(R.string.artist));

        final Context context = getActivity().getApplicationContext();

        ListView list = (ListView) rootView.findViewById(R.id.song_listview);

        // The caller must put the artist name under "SelectedArtist". With no arguments, no name,
        // no artist map or no entry for that name, the list gets no adapter and stays empty.
        final Bundle bundle = getArguments();

        if(bundle != null){

            final String name = bundle.getString("SelectedArtist");

            // Update title with selected item title

            HomeActivity.setTitleText(name);

            if(name != null){

                Map<String, List<Song>> artistMap = MainApplication.getArtistMap();

                if(artistMap != null){

                    final List<Song> songs = artistMap.get(name);

                    if(songs != null){

                        songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);

                        list.setAdapter(songAdapter);

                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The shared playback state is written before the service is
                                // started or messaged below. The index is the tapped row of this
                                // same list, so tapping the fourth row sets currentSongIndex to 3,
                                // which points at the fourth song of this artist.
                                MainApplication.songList = songs;
                                MainApplication.isShuffle = false;

                                //Start playback immediately
                                MainApplication.playImmediately = true;

                                //Update track index
                                MainApplication.currentSongIndex = position;

                                // Chooses how to reach the player: start the service when it is
                                // not running or no handler is registered, otherwise post an empty
                                // message to the registered handler; the last branch starts the
                                // service as well.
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

                                //Update play/pause icon
                                HomeActivity.updateUI();

                                //Update seekbar
                                HomeActivity.updateControls();

                            }
                        });

                    }
                }
            }
        }

    }

    /**
     * Called from outside to redraw after data changes; does nothing when no view with songs has
     * been built yet.
     */
    public static void refreshSongs() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
}
