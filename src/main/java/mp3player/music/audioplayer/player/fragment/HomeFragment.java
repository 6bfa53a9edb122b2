/*
 * Builds the home menu screen and sends the user to the other screens. onCreateView inflates the
 * layout and hands it to initViews. initViews sets the activity title and toolbar icons, makes
 * this fragment the click listener of every menu row, picks a row background from the stored skin
 * and bolds the fixed labels. onResume then fills the count labels from the collections held by
 * MainApplication, so the counts are read again each time the screen comes back to the foreground.
 * onClick maps the tapped row's view id to a new fragment shown through HomeActivity.showFragment,
 * except the rate row, which opens a store page.
 */
package mp3player.music.audioplayer.player.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * These are the count labels, kept as fields because onResume rewrites them after initViews
     * has run. They stay null until onCreateView runs, and the Fragment lifecycle always calls
     * onCreateView before onResume, so onResume can use them directly.
     */
    private TextView allSongTextView, favoriteSongTextView, artistSongTextView, albumSongTextView,
            recentPlaySongTextView, folderTextView, genresTextView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_home_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // These static toolbar settings are global to HomeActivity. Each screen that sets them,
        // such as this one and the playlist screen, overwrites whatever the previous screen left,
        // so home ends up with no menu icon and a visible search icon.
        HomeActivity.setMenuIconVisible(false);
        HomeActivity.setSearchIconVisible(true);
        // Passes true, as PlaylistFragment also does while building its views.
        AppUtils.adjustRefCount(true);
        HomeActivity.setTitleText(getActivity().getResources().getString(R.string.home));
        // Every row shares this fragment as its listener, and onClick tells the rows apart only by
        // view id. A new row therefore needs both a setOnClickListener call here and a matching
        // case in onClick, or taps on it do nothing.
        LinearLayout allSongLinearLayout = (LinearLayout) rootView.findViewById(R.id.all_song_linearlayout);
        allSongLinearLayout.setOnClickListener(this);
        LinearLayout playlistLinearLayout = (LinearLayout) rootView.findViewById(R.id.playlist_linearlayout);
        playlistLinearLayout.setOnClickListener(this);
        LinearLayout favoriteSongLinearLayout = (LinearLayout) rootView.findViewById(R.id.favorite_linearlayout);
        favoriteSongLinearLayout.setOnClickListener(this);
        LinearLayout artistLinearLayout = (LinearLayout) rootView.findViewById(R.id.artist_linearlayout);
        artistLinearLayout.setOnClickListener(this);
        LinearLayout albumLinearLayout = (LinearLayout) rootView.findViewById(R.id.album_linearlayout);
        albumLinearLayout.setOnClickListener(this);
        LinearLayout recentPlayLinearLayout = (LinearLayout) rootView.findViewById(R.id.recent_play_linearlayout);
        recentPlayLinearLayout.setOnClickListener(this);
        LinearLayout settingLinearLayout = (LinearLayout) rootView.findViewById(R.id.setting_linearlayout);
        settingLinearLayout.setOnClickListener(this);
        LinearLayout rateAppLinearLayout = (LinearLayout) rootView.findViewById(R.id.rate_app_linearlayout);
        rateAppLinearLayout.setOnClickListener(this);

        LinearLayout folderLinearLayout = (LinearLayout) rootView.findViewById(R.id.folder_linearlayout);
        folderLinearLayout.setOnClickListener(this);

        LinearLayout genresLinearLayout = (LinearLayout) rootView.findViewById(R.id.genres_linearlayout);
        genresLinearLayout.setOnClickListener(this);

        LinearLayout scanFileLinearLayout = (LinearLayout) rootView.findViewById(R.id.scan_music_linearlayout);
        scanFileLinearLayout.setOnClickListener(this);

        // The stored skin name picks the row selector. Skins 1, 2 and 6 get
        // custom_layout_selector, and every other non-null name gets the light variant. The match
        // ignores case, so "SKIN_2" also takes the first branch. A null skin skips this block and
        // leaves the backgrounds defined in the layout.
        String skin = AppUtils.getBackground(getActivity());
        if (skin != null) {
            if (skin.equalsIgnoreCase("skin_1") || skin.equalsIgnoreCase("skin_2") || skin.equalsIgnoreCase("skin_6")) {
                // View.setBackground exists only from API 16 (Jelly Bean). Older devices take the
                // else branch, which uses the deprecated setBackgroundDrawable with
                // Resources.getDrawable to apply the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    allSongLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    playlistLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    favoriteSongLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    artistLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    albumLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    recentPlayLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    settingLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    rateAppLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    folderLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    genresLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    scanFileLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector));
                } else {
                    allSongLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    playlistLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    favoriteSongLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    artistLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    albumLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    recentPlayLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    settingLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    rateAppLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    folderLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    genresLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                    scanFileLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector));
                }
            } else {
                // This branch sets the same eleven rows as the branch above, using
                // custom_layout_selector_light instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    allSongLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    playlistLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    favoriteSongLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    artistLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    albumLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    recentPlayLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    settingLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    rateAppLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    folderLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    genresLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    scanFileLinearLayout.setBackground(ContextCompat
                            .getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                } else {
                    allSongLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    playlistLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    favoriteSongLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    artistLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    albumLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    recentPlayLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    settingLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    rateAppLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    folderLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    genresLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                    scanFileLinearLayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.custom_layout_selector_light));
                }
            }
        }

        // Only labels whose text carries a count are kept in fields. The playlist, settings, rate
        // and scan labels are local because their text is never changed in this class, so they are
        // bolded once here.
        allSongTextView = (TextView) rootView.findViewById(R.id.all_song_textview);
        favoriteSongTextView = (TextView) rootView.findViewById(R.id.favorite_song_textview);
        artistSongTextView = (TextView) rootView.findViewById(R.id.artist_song_textview);
        albumSongTextView = (TextView) rootView.findViewById(R.id.album_song_textview);
        recentPlaySongTextView = (TextView) rootView.findViewById(R.id.recent_play_song_textview);
        TextView playlistTextView = (TextView) rootView.findViewById(R.id.playlist_song_textview);
        folderTextView = (TextView) rootView.findViewById(R.id.folder_textview);
        genresTextView = (TextView) rootView.findViewById(R.id.genres_textview);

        TextView settingTextView = (TextView) rootView.findViewById(R.id.setting_textview);
        TextView rateAppTextView = (TextView) rootView.findViewById(R.id.rate_textview);
        TextView scanMusicTextView = (TextView) rootView.findViewById(R.id.scan_textview);

        // The count labels are not bolded here; onResume bolds them right after setting their
        // text.
        Typeface typeface = AppUtils.getTypeface();

        playlistTextView.setTypeface(typeface, Typeface.BOLD);
        settingTextView.setTypeface(typeface, Typeface.BOLD);
        rateAppTextView.setTypeface(typeface, Typeface.BOLD);
        scanMusicTextView.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    public void onResume() {
        AppUtils.logVerbose("HomeFragment onResume Called");
        super.onResume();
        // The typeface is fetched again on each resume rather than cached in a field.
        Typeface typeface = AppUtils.getTypeface();

        // Each block reads one collection from MainApplication and, only if it is non-null,
        // formats its size into a one-argument string resource. For example, 120 songs gives
        // getString(R.string.all_song, "120"). When a collection is null, its label keeps whatever
        // text it already had, which on first show is the layout's own text.
        if (MainApplication.getAllSongs() != null) {
            int count = MainApplication.getAllSongs().size();
            String allSongText = getResources().getString(R.string.all_song, count + "");
            allSongTextView.setText(allSongText);
            allSongTextView.setTypeface(typeface, Typeface.BOLD);
        }

        if (MainApplication.getFavoriteSongs() != null) {
            int count = MainApplication.getFavoriteSongs().size();
            String favoriteText = getResources().getString(R.string.favorite, count + "");
            favoriteSongTextView.setText(favoriteText);
            favoriteSongTextView.setTypeface(typeface, Typeface.BOLD);
        }

        // For the map-backed rows (artist, album, folder, genre) the number shown is the map's
        // entry count, the number of distinct keys, not the number of songs under them.
        if (MainApplication.getArtistMap() != null) {
            int count = MainApplication.getArtistMap().size();
            String artistText = getResources().getString(R.string.artist, count + "");
            artistSongTextView.setText(artistText);
            artistSongTextView.setTypeface(typeface, Typeface.BOLD);
        }

        if (MainApplication.getAlbumMap() != null) {
            int count = MainApplication.getAlbumMap().size();
            String albumText = getResources().getString(R.string.album, count + "");
            albumSongTextView.setText(albumText);
            albumSongTextView.setTypeface(typeface, Typeface.BOLD);
        }

        // The recent count is the current length of the recent-play list at the moment of
        // resuming.
        if (MainApplication.getRecentPlaySongList() != null) {
            int count = MainApplication.getRecentPlaySongList().size();
            String recentPlayText = getResources().getString(R.string.recent_play, count + "");
            recentPlaySongTextView.setText(recentPlayText);
            recentPlaySongTextView.setTypeface(typeface, Typeface.BOLD);
        }

        if (MainApplication.getFolderMap() != null) {
            int count = MainApplication.getFolderMap().size();
            String folderText = getResources().getString(R.string.folder, count + "");
            folderTextView.setText(folderText);
            folderTextView.setTypeface(typeface, Typeface.BOLD);
        }

        if (MainApplication.getGenreMap() != null) {
            int count = MainApplication.getGenreMap().size();
            String genresText = getResources().getString(R.string.genres, count + "");
            genresTextView.setText(genresText);
            genresTextView.setTypeface(typeface, Typeface.BOLD);
        }
    }

    @Override
    public void onClick(View v) {
        Fragment currentFragment;
        // Each row that opens a screen creates a fresh fragment on every click and passes true and
        // a tag string to HomeActivity.showFragment. The tags do not always equal the class names:
        // AllSongsFragment is tagged "AllSongFragment" and GenreGridFragment is tagged
        // "GenresFragment". Any lookup by tag has to use these exact strings.
        switch (v.getId()) {
            case R.id.artist_linearlayout:
                currentFragment = new ArtistFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "ArtistFragment");
                break;
            case R.id.album_linearlayout:
                currentFragment = new AlbumFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "AlbumFragment");
                break;
            case R.id.all_song_linearlayout:
                currentFragment = new AllSongsFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "AllSongFragment");
                break;
            case R.id.folder_linearlayout:
                currentFragment = new FolderListFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "FolderFragment");
                break;
            case R.id.genres_linearlayout:
                currentFragment = new GenreGridFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "GenresFragment");
                break;
            case R.id.favorite_linearlayout:
                currentFragment = new FavoriteSongsFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "FavoriteSongFragment");
                break;
            case R.id.recent_play_linearlayout:
                currentFragment = new RecentFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "RecentPlaySongFragment");
                break;
            case R.id.playlist_linearlayout:
                currentFragment = new PlaylistFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "PlaylistFragment");
                break;
            // The rate row needs a network connection. Without one it only shows the internet
            // message and opens nothing.
            case R.id.rate_app_linearlayout:
                if (AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    // The rate_app_dialog preference is stored as true before any activity is
                    // started, so it is saved whichever store link ends up opening.
                    AppUtils.savePreference("rate_app_dialog", true, getActivity());
                    Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
                    final String appPackageName = getActivity().getPackageName();
                    try {
                        rateAppIntent.setData
                                (Uri.parse("market://details?id=" + appPackageName + "&hl=en"));
                        startActivity(rateAppIntent);
                    } catch (ActivityNotFoundException anfe) {
                        rateAppIntent.setData
                                (Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en"));
                        startActivity(rateAppIntent);
                    }
                } else {
                    // Without a network, an alert dialog shows the internet_message text instead.
                    AppUtils.showAlertDialog(getActivity(),
                            getResources().getString(R.string.internet_message));
                }
                break;
            // Settings and scan open their own screens the same way as the library rows, each with
            // its own tag.
            case R.id.setting_linearlayout:
                currentFragment = new SettingsFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "SettingFragment");
                break;
            case R.id.scan_music_linearlayout:
                currentFragment = new ScanSongFragment();
                ((HomeActivity) getActivity()).showFragment(currentFragment, true,
                        "ScanSongFragment");
                break;
        }
    }
}
