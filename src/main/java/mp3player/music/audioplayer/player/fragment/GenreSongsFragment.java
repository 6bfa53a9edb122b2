/*
 * Shows the songs of one genre and starts playback on tap. initView reads the genre name under
 * "SelectedGenres" from the arguments, looks it up in MainApplication's genre map and binds the
 * songs to a SongListAdapter. A tap stores the list and position in MainApplication's static
 * playback fields, then starts, restarts or messages MusicService, and updates the home screen
 * controls. refreshSongs redraws through the adapter kept in a static field.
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

public class GenreSongsFragment extends Fragment {


    /**
     * Static: holds the adapter of the most recent instance that found songs, and is null until
     * then.
     */
    private static SongListAdapter songAdapter = null;

    public GenreSongsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_all_song, container, false);

        initView(rootView);

        return rootView;

    }

    private void initView(View rootView) {

        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);

        final Context context = getActivity().getApplicationContext();

        ListView list = (ListView) rootView.findViewById(R.id.song_listview);

        // The caller must supply the key "SelectedGenres". If the arguments, name, map or entry
        // are missing, the list gets no adapter. The title becomes the name whenever arguments
        // exist.
        final Bundle bundle = getArguments();

        if(bundle != null){

            final String name = bundle.getString("SelectedGenres");

            // Update title with selected item title

            HomeActivity.setTitleText(name);

            if(name != null){

                Map<String, List<Song>> genreMap = MainApplication.getGenreMap();

                if(genreMap != null){

                    final List<Song> songs = genreMap.get(name);

                    if(songs != null){


                        songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);

                        list.setAdapter(songAdapter);

                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // These fields are set before the service is started or messaged
                                // below. The position indexes this same songs list, so tapping the
                                // third row sets currentSongIndex to 2.
                                MainApplication.songList = songs;
                                MainApplication.isShuffle = false;
                                MainApplication.playImmediately = true;

                                //Update track index
                                MainApplication.currentSongIndex = position;

                                // When the service is not running, start it. When it is running
                                // without a handler, stop it and then start it with the same
                                // intent. When a handler is present, post it an empty message.
                                // Otherwise stop it and start it again.
                                boolean serviceStatus = AppUtils.isServiceRunning(MusicService.class.getName(), context);

                                if (!serviceStatus) {

                                    Intent intent = new Intent(context, MusicService.class);
                                    context.startService(intent);

                                } else if (MainApplication.songChangeHandler == null) {
                                    Intent intent = new Intent(context, MusicService.class);
                                    context.stopService(intent);

                                    context.startService(intent);

                                } else if (MainApplication.songChangeHandler.obtainMessage() != null) {
                                    MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
                                } else {

                                    // Service must be down. So start fresh
                                    Intent intent = new Intent(context, MusicService.class);
                                    context.stopService(intent);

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
     * Redraws the list after data changes elsewhere; does nothing before an adapter exists.
     */
    public static void refreshSongs() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
}
