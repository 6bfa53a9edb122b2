/*
 * Lists recently played songs held by MainApplication and starts playback of the tapped one.
 * initViews puts the song count in the header, binds an adapter to the recent list and installs a
 * click handler. The handler fills the MainApplication playback statics, then starts, restarts or
 * signals MusicService. onResume loads the recent list only when it is missing or empty, then asks
 * the adapter to redraw. The adapter sits in a static field so refreshSongList can be called from
 * elsewhere.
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

import java.util.ArrayList;
import java.util.List;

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
public class RecentFragment extends Fragment {

    /**
     * Static and replaced on each view creation; stays null until the recent list has been
     * non-null at least once.
     */
    private static SongListAdapter songAdapter = null;


    public RecentFragment() {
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
        final Context context = getActivity().getApplicationContext();
        ListView songView = (ListView) rootView.findViewById(R.id.song_listview);

        // Read once per view creation; when it is null, no adapter or listener is set.
        final List<Song> recentSongs = MainApplication.getRecentPlaySongList();

        if(recentSongs != null){

            // The count is fixed when the view is created, so 12 recent songs puts 12 into the
            // title, and refreshSongList does not change it.
            HomeActivity.setTitleText(getResources().getString(R.string.recent_play, recentSongs.size()));

            //create and set adapter
            songAdapter = new SongListAdapter(recentSongs, context, getActivity(), null, false);
            songView.setAdapter(songAdapter);

            //set click listener
            songView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                    //play selected song
                    // A copy: playing a song moves it to the top of recentSongs, which would shift
                    // the queue under currentSongIndex.
                    MainApplication.songList = new ArrayList<Song>(recentSongs);
                    MainApplication.isShuffle = false;
                    MainApplication.playImmediately = true;

                    // The position indexes the copy, whose order matches the rows at the moment of
                    // the tap.
                    MainApplication.currentSongIndex = position;

                    // A stopped service is started. A running service with no handler is stopped
                    // and started again. Otherwise a bare handler message signals the song change.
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
                            // The message has no what code or data; it acts only as a signal.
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

                    HomeActivity.updateUI();
                    HomeActivity.updateControls();

                }
            });
        } else {
            // A null list still gets a title, showing a count of 0.
            HomeActivity.setTitleText(getResources().getString(R.string.recent_play, 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a missing or empty list triggers loadRecentSongs, so a list already in memory is
        // not reloaded when the screen returns.
        if(MainApplication.getRecentPlaySongList() == null || MainApplication.getRecentPlaySongList().size() == 0){
            MainApplication.loadRecentSongs(getActivity());
            // Redraws whatever adapter exists; does nothing if none was ever created.
            refreshSongList();
        }
    }

    public static void refreshSongList(){

        if(songAdapter != null){

            songAdapter.notifyDataSetChanged();
        }
    }
}
