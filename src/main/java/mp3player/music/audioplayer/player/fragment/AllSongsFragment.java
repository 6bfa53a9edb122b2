/*
 * Shows every song in one list and starts playback when a row is tapped. setupList sets the title
 * from MainApplication.getAllSongs, attaches a SongListAdapter only when that list has songs, and
 * installs a click handler. The handler writes the list and tapped index into MainApplication's
 * static fields and then asks MusicService to play them. The adapter is held statically, so
 * refreshAdapter can redraw the most recently built list from elsewhere.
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

public class AllSongsFragment extends Fragment {

    /**
     * Static so the static refreshAdapter can reach it. Nothing clears it, so it keeps pointing at
     * the last adapter built here.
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

        HomeActivity.setSearchIconVisible(true);

        if (MainApplication.getAllSongs() != null) {
            int size = MainApplication.getAllSongs().size();
            HomeActivity.setTitleText(getResources().getString(R.string.all_song, size + ""));
        } else {
            HomeActivity.setTitleText(getResources().getString(R.string.all_song, 0 + ""));
        }

        // The application context is captured for the click listener, which uses it to check,
        // start and stop MusicService.
        final Context context = getActivity().getApplicationContext();

        ListView songListView = (ListView) view.findViewById(R.id.song_listview);
        final List<Song> songs = MainApplication.getAllSongs();
        // With a null or empty list no adapter is set, but the click listener below is still
        // installed.
        if (songs != null && songs.size() > 0) {

            songAdapter = new SongListAdapter(songs, context, getActivity(), null, true);

            songListView.setAdapter(songAdapter);

        }

        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The list, index and flags are all written before any start or message below, so
                // whichever path runs next finds the new selection already in MainApplication.
                MainApplication.songList = songs;
                MainApplication.isPaused = false;

                MainApplication.currentSongIndex = position;
                MainApplication.playImmediately = true;

                AppUtils.logVerbose("Song Position : " + MainApplication.currentSongIndex);
                AppUtils.logVerbose("Song Paused : " + MainApplication.isPaused);
                AppUtils.logVerbose("Song List Size : " + MainApplication.songList.size());

                boolean isRunning = AppUtils.isServiceRunning(MusicService.class.getName(), context);

                // There are three paths. A stopped service is started. A running service with no
                // song-change handler is stopped and started again. Otherwise an empty message
                // goes to the handler, with the same restart as fallback when obtainMessage
                // returns null.
                if (!isRunning) {

                    Intent in = new Intent(context, MusicService.class);
                    context.startService(in);

                } else if (MainApplication.songChangeHandler == null) {

                    Intent in = new Intent(context, MusicService.class);
                    context.stopService(in);
                    context.startService(in);

                } else {

                    // With a handler present, an empty message tells the service to switch to
                    // currentSongIndex.
                    if (MainApplication.songChangeHandler.obtainMessage() != null) {
                        MainApplication.songChangeHandler
                                .sendMessage(MainApplication.songChangeHandler.obtainMessage());
                    } else {
                        Intent in = new Intent(context, MusicService.class);
                        context.stopService(in);
                        context.startService(in);
                    }
                }

                // The home screen's UI and controls are refreshed after the request, on every one
                // of the paths above.
                HomeActivity.updateUI();
                HomeActivity.updateControls();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume only rewrites the title when there are no songs, showing 0 for both a null and
        // an empty list. A non-empty count is left as setupList set it.
        if (MainApplication.getAllSongs() == null || MainApplication.getAllSongs().size() == 0) {
            int size = MainApplication.getAllSongs() == null ? 0 : MainApplication.getAllSongs().size();
            HomeActivity.setTitleText(getResources().getString(R.string.all_song, size + ""));
        }

    }

    /**
     * Redraws the rows of the last adapter built by this class. Does nothing if no non-empty song
     * list has been shown yet.
     */
    public static void refreshAdapter() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

}
