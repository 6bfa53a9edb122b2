/*
 * Searches the album, artist and song collections held in MainApplication as the user types, and
 * shows the matches grouped under header rows. initViews sets up the image loader, the header, an
 * initially empty RecyclerView adapter and three listeners on the query box. Each text change runs
 * searchSongs, which rebuilds the whole result list and pushes it, together with the matched
 * songs, into the adapter. The query is stored in MainApplication.searchText, so a re-created view
 * restores it and runs the search again. searchAdapter is static so refreshSearchResults can
 * redraw it from outside.
 */
package mp3player.music.audioplayer.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.adapter.SearchAdapter;
import mp3player.music.audioplayer.player.model.ListItem;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchFragment extends Fragment {

    private EditText searchEditText = null;
    private RecyclerView recyclerView = null;
    /**
     * Static so refreshSearchResults can reach it; replaced each time the view is created.
     */
    private static SearchAdapter searchAdapter = null;
    private ImageLoader imageLoader;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // init image loader
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, and this init runs on every view creation.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        HomeActivity.setSearchIconVisible(false);
        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);
        HomeActivity.setTitleText(getActivity().getResources().getString(R.string.search));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.song_listview);

        ArrayList<ListItem> items = new ArrayList<ListItem>();

        // Starts with no items; searchSongs later fills it through setItems and setSongs.
        searchAdapter = new SearchAdapter(items, getActivity());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(searchAdapter);

        searchEditText = (EditText) rootView.findViewById(R.id.search_edittext);

        // The text watcher is attached further down, so this setText does not fire a search by
        // itself, which is why searchSongs is called directly.
        if(MainApplication.searchText != null){

            searchEditText.setText(MainApplication.searchText);
            searchSongs();
        }

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box hides the play-song layout, presumably to give the keyboard
                // room; only the done action below shows it again.
                HomeActivity.setPlaySongLayoutHidden(true);

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions leave the play-song layout hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    HomeActivity.setPlaySongLayoutHidden(false);
                }
                // Returning false lets the keyboard still carry out its default action after the
                // layout is shown again.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // Every edit reruns the full search, including one that empties the box, which
                // clears the results.
                searchSongs();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Builds the result rows in a fixed order: an Album header and album rows, an Artist header
     * and artist rows, then a Song header and song rows. A header is added only when its group has
     * matches. The second ListItem argument is 0 for headers, 1 for albums, 2 for artists and 3
     * for songs. The third argument holds an album's song count and the fourth an artist's, with
     * -1 otherwise. For example, the query "ro" matching album "Rock Hits" (5 songs) and one song
     * title gives four rows: Album header, album(5), Song header, song.
     */
    private void searchSongs() {

        List<ListItem> listItems = new ArrayList<ListItem>();
        List<ListItem> albumItems = new ArrayList<ListItem>();
        List<ListItem> artistItems = new ArrayList<ListItem>();
        List<ListItem> songcategoryItems = new ArrayList<ListItem>();
        final List<Song> searchedSong = new ArrayList<Song>();

        String searchString = searchEditText.getText().toString();
        // Stored before the empty check, so clearing the box saves an empty query, and a
        // re-created view then shows no results.
        MainApplication.searchText = searchString;
        listItems.clear();
        albumItems.clear();
        songcategoryItems.clear();
        artistItems.clear();
        searchedSong.clear();

        // An empty query skips all matching and hands empty lists to the adapter.
        if (searchString.length() > 0) {//if there is a search string

            // TreeMap keys come out in sorted String order, so album rows appear in that order.
            TreeMap<String, List<Song>> albumMap = MainApplication.getAlbumMap();

            if(albumMap != null) {
                Iterator<String> it = albumMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();

                    AppUtils.logVerbose("Key : " + key);

                    List<Song> albumSongs = albumMap.get(key);

                    if (albumSongs != null && albumSongs.size() > 0) {

                        // Pattern.quote makes characters such as "." or "(" match literally, and
                        // CASE_INSENSITIVE lets "beat" match "Beatles". find looks for the query
                        // anywhere in the key.
                        Pattern p = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(key);

                        if (m.find()) {
                            // add to list
                             Song firstSong = albumMap.get(key).get(0);
                            // The album's first song stands for the row, and the album's song
                            // count goes in the third slot.
                            albumItems.add(new ListItem(firstSong, 1, albumMap.get(key).size(), -1));
                        }
                    }
                }
            }

            // The header row is a Song built from the label text alone.
            if(albumItems.size() > 0){

                //add song category header
                Song s = new Song("Album");
                listItems.add(new ListItem(s, 0, -1, -1));

                //add song items
                listItems.addAll(albumItems);
            }

            TreeMap<String, List<Song>> artistMap = MainApplication.getArtistMap();

            if(artistMap != null) {

                Iterator<String> ait = artistMap.keySet().iterator();
                while (ait.hasNext()) {
                    String key = ait.next();

                    AppUtils.logVerbose("Key : " + key);

                    List<Song> artistSongs = artistMap.get(key);

                    if (artistSongs != null && artistSongs.size() > 0) {

                        Pattern p = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(key);

                        if (m.find()) {
                            // add to list
                            Song firstSong = artistMap.get(key).get(0);
                            // An artist row carries the artist's song count in the fourth slot,
                            // with -1 for the album count.
                            artistItems.add(new ListItem(firstSong, 2, -1, artistMap.get(key).size()));
                        }
                    }
                }
            }

            if(artistItems.size() > 0){

                //add song category header
                Song s = new Song("Artist");
                listItems.add(new ListItem(s, 0, -1, -1));

                //add song items
                listItems.addAll(artistItems);
            }

            List<Song> allSongs = MainApplication.getAllSongs();

            if(allSongs != null) {

                // Song rows follow the order of getAllSongs, and each song is checked once, so it
                // appears at most once.
                for (int i = 0; i < allSongs.size(); i++) {

                    String title = allSongs.get(i).getTitle();

                    if (title != null) {

                        String titleLower = title.toLowerCase();

                        // Case is ignored, as for albums and artists: "Love" and "love" both
                        // match "love song" through the lowered title and query.
                        if (title.contains(searchString) || titleLower.contains(searchString.toLowerCase())) {

                            AppUtils.logInfo("Search Song Name : " + title);

                            //add to song items;
                            songcategoryItems.add(new ListItem(allSongs.get(i), 3, -1,-1));
                            // searchedSong holds only the title matches, in the same order as the
                            // song rows; songs found through albums or artists are not added.
                            searchedSong.add(allSongs.get(i));
                        }
                    }
                }
            }

            if(songcategoryItems.size() > 0){

                //add song category header
                Song s = new Song("Song");
                listItems.add(new ListItem(s, 0, -1, -1));

                //add song items
                listItems.addAll(songcategoryItems);
            }
        }

        // Both the rows and the matched songs are replaced on every search, even when empty.
        searchAdapter.setItems(listItems);
        searchAdapter.setSongs(searchedSong);
    }

    public static void refreshSearchResults(){

        if(searchAdapter != null){

            // Redraws the current rows without running the search again.
            searchAdapter.notifyDataSetChanged();
        }
    }

}
