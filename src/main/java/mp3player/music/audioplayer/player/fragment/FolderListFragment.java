/*
 * Shows one row per music folder and opens that folder's songs on tap. initView walks the sorted
 * folder map from MainApplication, keeps only folders that hold songs, and fills three parallel
 * lists with the folder key, the directory of its first song and that song's album id, which
 * FolderAdapter displays. A tap passes the key at the tapped position to a new FolderSongsFragment
 * under "SelectedFolder" and shows it through HomeActivity.
 */
package mp3player.music.audioplayer.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.adapter.FolderAdapter;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class FolderListFragment extends Fragment {

    public FolderListFragment() {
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

        TreeMap<String, List<Song>> folders = MainApplication.getFolderMap();

        if(folders != null){

            // The count is the number of map keys, so folders with no songs, which get no row
            // below, are still counted.
            HomeActivity.setTitleText(getResources().getString(R.string.folder, folders.size()));

            // Kept in step: each non-empty folder adds one entry to all three lists at once, so
            // index i in each list and list position i name the same folder.
            final List<String> folderKeys = new ArrayList<>();
            final List<String> paths = new ArrayList<>();
            final List<Integer> albumIds = new ArrayList<>();

            if(folders != null){

                // TreeMap iterates its keys in sorted order, so rows appear sorted by key.
                for(final String key : folders.keySet()){

                    AppUtils.logVerbose("Key : "+key);

                    if(folders.get(key).size() > 0) {
                        Song firstSong = folders.get(key).get(0);

                        folderKeys.add(key);

                        String filePath = firstSong.getPath();

                        // The directory of the first song; for example "/music/rock/a.mp3" gives
                        // "/music/rock".
                        File path = new File(new File(filePath).getParent());

                        paths.add(path.getAbsolutePath());
                        albumIds.add(firstSong.getAlbumId());
                    }
                }
            }

            ListView list = (ListView)rootView.findViewById(R.id.song_listview);

            list.setAdapter(new FolderAdapter(folderKeys, paths, albumIds, getActivity().getApplicationContext(), getActivity()));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes folderKeys directly, because the rows are built from
                    // these lists in the same order.
                    String title = folderKeys.get(position);

                    AppUtils.logVerbose("Folder Name : "+title);

                    Bundle bundle = new Bundle();
                    // FolderSongsFragment reads this key and looks it up in the same folder map.
                    bundle.putString("SelectedFolder", title);

                    final FolderSongsFragment folderSongsFragment = new FolderSongsFragment();
                    folderSongsFragment.setArguments(bundle);

                    ((HomeActivity)getActivity()).showFragment(folderSongsFragment, true, "FolderSongFragment");
                }
            });

        }else{

            HomeActivity.setTitleText(getResources().getString(R.string.folder, 0));

        }


    }
}
