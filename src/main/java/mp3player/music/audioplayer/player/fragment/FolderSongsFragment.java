/*
 * Shows the songs of one folder and starts playback on tap. FolderListFragment opens it with the
 * folder key under "SelectedFolder", and initView looks that key up in MainApplication's folder
 * map and binds the songs to a SongListAdapter. A tap writes the list and position into
 * MainApplication's static playback fields, then starts, restarts or messages MusicService, and
 * refreshes the home screen controls. refreshSongs redraws through the adapter held in a static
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

public class FolderSongsFragment extends Fragment {


    /**
     * Static and shared by all instances: it holds the adapter of the last instance that found
     * songs, and is null before that.
     */
    private static SongListAdapter songAdapter = null;


    public FolderSongsFragment() {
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
        HomeActivity.setSearchIconVisible(true);

        final Context context = getActivity().getApplicationContext();

        ListView list = (ListView) rootView.findViewById(R.id.song_listview);

        // Without arguments, a name, the folder map or an entry for the name, no adapter is set
        // and the list stays empty. The title is set from the name whenever arguments exist, even
        // if the name is null.
        final Bundle bundle = getArguments();

        if(bundle != null){

            final String name = bundle.getString("SelectedFolder");

            // Update title with selected item title

            HomeActivity.setTitleText(name);

            if(name != null){

                Map<String, List<Song>> folderMap = MainApplication.getFolderMap();

                if(folderMap != null){

                    final List<Song> songs = folderMap.get(name);

                    if(songs != null){

                        songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);

                        list.setAdapter(songAdapter);

                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Set before the service is reached below. The position is the
                                // tapped row of this same list, so tapping the first row makes
                                // index 0 of this folder the current song.
                                MainApplication.songList = songs;
                                MainApplication.isShuffle = false;
                                MainApplication.playImmediately = true;

                                //Update track index
                                MainApplication.currentSongIndex = position;

                                // Four cases: when the service is not running, start it; when it
                                // is running with no handler, stop it and start it again with the
                                // same intent; when a handler is present, post it an empty
                                // message; otherwise stop and start again.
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
     * Redraws the current list after outside changes; a no-op until an adapter exists.
     */
    public static void refreshSongs() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
}
