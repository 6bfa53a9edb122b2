/*
 * Shows the library's genres as a grid. Each cell has the genre name, a song count read from the
 * shared genre map, and album art loaded from a media-store URI. Tapping a cell opens a fragment
 * listing that genre's songs. Tapping its detail area opens an options dialog that can add all of
 * the genre's songs to favorites or to a playlist (an existing one or a new one), or delete them.
 * Deletion runs in an AsyncTask. Its background step removes each song from the media store, the
 * database tables and the cached lists and maps in MainApplication. Its UI step fixes the queue
 * position, shrinks the adapter's parallel lists, updates the title and may stop the music
 * service.
 */
package mp3player.music.audioplayer.player.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.LoadingDialog;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.fragment.GenreSongsFragment;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

/**
 * A grid adapter whose row data comes from two lists kept parallel by position. Its dialogs and
 * delete task share the adapter's fields, so they act on the same lists and maps that getView
 * draws from.
 */
public class GenresAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * genreNames and albumIds are the caller's list objects, stored by reference and indexed
     * together: position i gives both the genre's name and the album id used for its art. A
     * finished delete removes the same index from both, which keeps them aligned.
     */
    private List<String> genreNames = null;
    private List<Integer> albumIds = null;
    private FragmentActivity context = null;
    private ImageLoader imageLoader = null;;
    /**
     * The map from genre name to its songs, fetched once at construction. getView reads a genre's
     * count from it, the favorite, playlist and delete actions read the genre's song list from it,
     * and a finished delete removes the genre's key.
     */
    private TreeMap<String, List<Song>> genreSongs = MainApplication.getGenreMap();
    /**
     * Each field holds the most recently shown dialog of its kind. The playlist row listeners
     * dismiss both after a successful add. They rely on optionsDialog having been set first, which
     * holds because the playlist dialog is opened only from the options dialog.
     */
    private Dialog playlistDialog = null, optionsDialog = null;
    /**
     * Replaced with a new list at the start of every deleteSongs run and filled only with songs
     * whose media-store delete removed a row. onDeleteFinished reads it to learn whether the
     * currently playing song was among them.
     */
    private List<Song> deletedSongs = null;
    /**
     * These lists are fields that only deleteSongs adds to. They are emptied keys of the album,
     * artist and folder maps.
     */
    private List<String> deletedAlbums = new ArrayList<String>();
    private List<String> deletedArtists = new ArrayList<String>();
    private List<String> deletedFolders = new ArrayList<String>();
    /**
     * Created in onPreExecute only while null, and set back to null once onDeleteFinished
     * dismisses it. A delete started while another is still running therefore does not open a
     * second loading dialog.
     */
    private LoadingDialog progressDialog = null;

    @Override
    public Object getItem(int position) {
        // Returns the genre name at that position, not a Song, so callers of getItem must cast to
        // String.
        return getGenreName(position);
    }

    public GenresAdapter(List<String> genreNamesList, List<Integer> albumIds,
                         Context ctx, FragmentActivity context) {
        this.genreNames = genreNamesList;
        this.albumIds = albumIds;
        this.inflater = LayoutInflater.from(ctx);
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
    }

    @Override
    public int getCount() {
        return genreNames.size();
    }

    public String getGenreName(int position) {
        return genreNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so items have no stable ids and the grid cannot tell rows
        // apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is stored as the row view's tag. Recycled rows then skip the findViewById
        // calls, and the row click listener can read the title back from the tag.
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates with a null parent, so the grid attaches the row itself and layout
            // parameters from the parent are not applied during inflation.
            convertView = inflater.inflate(R.layout.custom_gridview_row, null);
            holder.title = (TextView) convertView.findViewById(R.id.album_title_textview);
            holder.albumArt = (ImageView) convertView.findViewById(R.id.album_imageview);
            holder.title.setTypeface(AppUtils.getTypeface());
            holder.count = (TextView) convertView.findViewById(R.id.count_textview);
            holder.count.setTypeface(AppUtils.getTypeface());
            holder.detail = (RelativeLayout) convertView.findViewById(R.id.detail_relativelayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Skins 1, 2 and 6 use the default selector, all others the light one
        String skinName = AppUtils.getBackground(context);
        // When getBackground returns null, no background is set at all, so a recycled row keeps
        // whichever selector it was last given.
        if (skinName != null) {
            if (skinName.equalsIgnoreCase("skin_1") || skinName.equalsIgnoreCase("skin_2") || skinName.equalsIgnoreCase("skin_6")) {
                // setBackground exists only from API 16 (JELLY_BEAN). Older devices take the else
                // branch and use setBackgroundDrawable with the resource fetched directly from the
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.albumArt.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector));
                    holder.detail.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector));
                    holder.title.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector));
                    holder.count.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector));
                } else {
                    holder.albumArt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector));
                    holder.detail.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector));
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector));
                    holder.count.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.albumArt.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
                    holder.detail.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
                    holder.title.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
                    holder.count.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
                } else {
                    holder.albumArt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    holder.detail.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    holder.count.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
                }
            }
        }

        final String genreName = genreNames.get(position);
        // The detail area carries the genre name as its tag, and its click listener reads the name
        // back from the clicked view instead of from the list.
        holder.detail.setTag(genreName);
        holder.title.setText(genreName);
        // The count is the size of the genre's list in the shared map. For example, a genre with
        // 12 songs shows "12 music".
        int songAmount = genreSongs.get(genreName).size();
        holder.count.setText(songAmount + " music");

        String albumArtUri = "content://media/external/audio/albumart/" + albumIds.get(position);
        // The listener shows the genre icon, centered, while loading and again if loading fails.
        // Only a successful load switches to FIT_XY, so real art fills the cell while the fallback
        // icon keeps its proportions.
        imageLoader.displayImage(albumArtUri, holder.albumArt, MainApplication.displayImageOptions,
                new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.albumArt.setImageResource(R.drawable.tab_genres);
                        holder.albumArt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        holder.albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        holder.albumArt.setImageResource(R.drawable.tab_genres);
                        holder.albumArt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                });

        // Listeners are attached again on every getView call. Each one therefore captures the
        // position that the row currently shows, not the one it showed before it was recycled.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String genresName = (String) v.getTag();
                showOptionsDialog(genresName, position);
            }
        });

        // The genre is taken from the holder's title text, not from genreNames, and passed to
        // GenreSongsFragment under the key "SelectedGenres". The cast means the adapter must be
        // built with a HomeActivity as its activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (viewHolder != null) {
                    String title = viewHolder.title.getText().toString();
                    AppUtils.logVerbose( "Genres Name : " + title);

                    Bundle bundle = new Bundle();
                    bundle.putString("SelectedGenres", title);
                    Fragment fragment = new GenreSongsFragment();
                    fragment.setArguments(bundle);
                    ((HomeActivity) context).showFragment(fragment, true,
                            "GenresSongFragment");
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the options dialog from the shared list-item layout. The ringtone and details rows
     * are hidden because they do not apply to a whole genre. The dialog ignores touches outside
     * it, so only one of its rows can close it.
     */
    private void showOptionsDialog(final String genreName, final int position) {
        AppUtils.logVerbose("Selected Album : " + genreName);

        optionsDialog = new Dialog(context);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.custom_list_item_dialog);
        optionsDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        optionsDialog.setCanceledOnTouchOutside(false);
        optionsDialog.show();

        LinearLayout addToPlaylistLayout = (LinearLayout) optionsDialog
                .findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addFavoriteSongLayout = (LinearLayout) optionsDialog
                .findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout ringtoneLayout = (LinearLayout) optionsDialog
                .findViewById(R.id.ringtone_linearlayout);
        ringtoneLayout.setVisibility(View.GONE);
        LinearLayout detailLayout = (LinearLayout) optionsDialog
                .findViewById(R.id.details_linearlayout);
        detailLayout.setVisibility(View.GONE);
        LinearLayout closeLayout = (LinearLayout) optionsDialog
                .findViewById(R.id.close_linearlayout);
        LinearLayout deleteLayout = (LinearLayout) optionsDialog
                .findViewById(R.id.delete_linearlayout);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });

        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the playlist dialog on top of the options dialog and leaves the options
                // dialog showing. The playlist rows dismiss both on success.
                showAddToPlaylistDialog(genreName);
            }
        });

        // Inserts every non-null song of the genre into favorites, one by one. Only an insert that
        // returns a row id above zero counts as added. The toast appears when at least one insert
        // counted, and the options dialog is dismissed in every case.
        addFavoriteSongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genreName != null) {
                    if (genreSongs != null) {
                        List<Song> songsList = genreSongs.get(genreName);
                        if (songsList != null) {
                            boolean isAdded = false;
                            for (int i = 0; i < songsList.size(); i++) {
                                Song song = songsList.get(i);
                                if (song != null) {
                                    long row = PlayerDatabaseUtils.insertFavoriteSong(song.getId(), context);
                                    if (row > 0) {
                                        isAdded = true;
                                    }
                                }
                            }

                            if (isAdded) {
                                String msg = context.getResources().getString(
                                        R.string.genres_add_favorite_successfully);
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                optionsDialog.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genreName != null) {
                    // The options dialog is closed before the confirmation dialog opens, so only
                    // one dialog is on screen while the user decides.
                    optionsDialog.dismiss();
                    showDeleteConfirmDialog(genreName, position);
                }
            }
        });
    }

    /**
     * Fills one container with rows: first a create row with id -1, then one row for each non-null
     * playlist in MainApplication.getPlaylists(), in list order. Each row's listeners receive the
     * genre name so they can add its songs.
     */
    private void showAddToPlaylistDialog(final String genreName) {
        playlistDialog = new Dialog(context);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        playlistDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();

        LinearLayout closeLayout = (LinearLayout) playlistDialog
                .findViewById(R.id.close_linearlayout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });

        // The create row's label is passed in, but that row hides its name view and shows an edit
        // field instead.
        String createPlaylistName = context.getResources().getString(R.string.create_playlist);
        LinearLayout createPlaylistLayout = (LinearLayout) playlistDialog
                .findViewById(R.id.add_playlist_linearlayout);
        addPlaylistRow(createPlaylistName, -1, createPlaylistLayout, genreName);

        List<Playlist> playlistsList = MainApplication.getPlaylists();
        if (playlistsList != null) {
            if (playlistsList.size() > 0) {
                for (int i = 0; i < playlistsList.size(); i++) {
                    Playlist playlist = playlistsList.get(i);
                    if (playlist != null) {
                        addPlaylistRow(playlist.getName(), playlist.getId(),
                                createPlaylistLayout, genreName);
                    }
                }
            }
        }
    }

    // An id of -1 makes the row for creating a new playlist
    private void addPlaylistRow(final String name, final long id,
                                LinearLayout linearLayout, final String genreName) {
        // Builds one playlist row and adds it to the given container. The playlist id is stored as
        // the name view's tag, autoboxed to a Long, and the row click listener reads it back from
        // there.
        final RelativeLayout row = (RelativeLayout) View.inflate(context,
                R.layout.custom_created_playlist_dialog_row, null);

        TextView playlistName = (TextView) row
                .findViewById(R.id.playlist_name_textview);
        playlistName.setText(name);
        playlistName.setTextSize(20f);
        playlistName.setTag(id);

        final EditText editPlaylist = (EditText) row.findViewById(R.id.folder_name_edittext);
        final ImageView addPlaylist = (ImageView) row.findViewById(R.id.icon_imageview);

        // For example, addPlaylistRow(label, -1, ...) shows the edit field and the add icon and
        // hides the name. Any other id shows only the name.
        if (id == -1) {
            addPlaylist.setVisibility(View.VISIBLE);
            playlistName.setVisibility(View.GONE);
            editPlaylist.setVisibility(View.VISIBLE);
        } else {
            addPlaylist.setVisibility(View.GONE);
            playlistName.setVisibility(View.VISIBLE);
            editPlaylist.setVisibility(View.GONE);
        }

        // This listener is attached on every row, but its icon is visible only on the create row.
        // The typed name is inserted as a playlist. An id above zero means the playlist was
        // created: it is appended to the cached playlists, and then the genre's songs are inserted
        // into it.
        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playlistName = editPlaylist.getText().toString();
                // An id of zero or less leads to the else branch and the playlist-exists message,
                // and no songs are added.
                int playlistId = PlayerDatabaseUtils.insertPlayList(playlistName, context);
                if (playlistId > 0) {
                    Playlist playlist = new Playlist(playlistId, playlistName);
                    MainApplication.getPlaylists().add(playlist);

                    if (genreName != null) {
                        if (genreSongs != null) {
                            List<Song> songsList = genreSongs.get(genreName);
                            if (songsList != null) {
                                boolean isAdded = false;
                                for (int i = 0; i < songsList.size(); i++) {
                                    Song song = songsList.get(i);
                                    if (song != null) {
                                        // The playlist id is passed to the database helper as a
                                        // string built by concatenation.
                                        long row = PlayerDatabaseUtils.insertPlayListSong(song.getId(), "" + playlistId, context);
                                        if (row > 0) {
                                            isAdded = true;
                                        }
                                    }
                                }

                                // When no song insert counts, no message is shown and both dialogs
                                // stay open.
                                if (isAdded) {
                                    playlistDialog.dismiss();
                                    optionsDialog.dismiss();
                                    AppUtils.showAlertDialog(
                                            context,
                                            context.getResources().getString(
                                                    R.string.genres_song_added_message));
                                }
                            }
                        }
                    }
                } else {
                    AppUtils.showAlertDialog(
                            context,
                            context.getResources().getString(
                                    R.string.playlist_exists_message));
                }
            }
        });

        // Tapping the create row does nothing, because its tag is -1. On any other row, every song
        // of the genre is inserted into that playlist.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) row
                        .findViewById(R.id.playlist_name_textview);
                long playlistId = (long) textView.getTag();
                if (playlistId != -1) {
                    if (genreName != null) {
                        if (genreSongs != null) {
                            List<Song> songsList = genreSongs.get(genreName);
                            if (songsList != null) {
                                boolean isAdded = false;
                                for (int i = 0; i < songsList.size(); i++) {
                                    Song song = songsList.get(i);
                                    if (song != null) {
                                        long id = PlayerDatabaseUtils.insertPlayListSong(song.getId(), "" + playlistId, context);
                                        if (id > 0) {
                                            isAdded = true;
                                        }
                                    }
                                }

                                if (isAdded) {
                                    playlistDialog.dismiss();
                                    optionsDialog.dismiss();
                                    AppUtils.showAlertDialog(
                                            context,
                                            context.getResources().getString(
                                                    R.string.genres_song_added_message));
                                } else {
                                    playlistDialog.dismiss();
                                    AppUtils.showAlertDialog(
                                            context,
                                            context.getResources().getString(
                                                    R.string.song_exists_message));
                                }
                            }
                        }
                    }
                }
            }
        });

        linearLayout.addView(row);
    }

    /**
     * Shows the confirmation dialog only when the genre map is non-null. Its text is the playlist
     * delete message formatted with the genre name, and only the yes button leads on to
     * deleteGenre.
     */
    private void showDeleteConfirmDialog(final String genreName, final int position) {
        if (genreSongs != null) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_option_alert_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView messageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
            String msgStr = context.getResources().getString(R.string.playlist_delete_message, genreName);
            messageTextView.setText(msgStr);

            Button deleteBtn = (Button) dialog.findViewById(R.id.yes_button);
            Button cancelBtn = (Button) dialog.findViewById(R.id.no_button);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog is dismissed before the task starts, so the task's
                    // loading dialog is the only one showing while songs are deleted.
                    dialog.dismiss();
                    deleteGenre(genreName, position);
                }
            });
        }
    }

    private void deleteGenre(String genreName, int position) {
        // Every call builds a new task, because an AsyncTask instance can be executed only once.
        // It must be started from the UI thread, as the button listener here does.
        new DeleteGenreTask(genreName, position).execute();
    }

    /**
     * An inner, non-static class, so it reads and writes the adapter's fields directly.
     * onPreExecute and onPostExecute run on the UI thread, and deleteSongs runs on the background
     * thread through doInBackground.
     */
    class DeleteGenreTask extends AsyncTask<Void, Void, Boolean> {

        String genreName = null;
        /**
         * Defaults to -1. onDeleteFinished removes the adapter's list entries only when position
         * is above -1.
         */
        int position = -1;

        public DeleteGenreTask(String name, int position) {
            this.genreName = name;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading dialog is shown on the UI thread before the background work starts.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(context);
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is true only when every song of the genre was removed; see deleteSongs.
            return deleteSongs(params);
        }

        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after the background step ends, so it is safe to touch views
            // and dialogs here.
            onDeleteFinished(result);
        }

        // Deletes the genre's songs from the media store and drops them from every cached list
        protected Boolean deleteSongs(Void[] params) {
            boolean isDeleted = false;
            // A fresh list for each run, so onDeleteFinished sees only the songs removed by this
            // task.
            deletedSongs = new ArrayList<Song>();

            // The loop runs over a copy of the genre's song references, so removals from the other
            // cached lists do not change what is being iterated.
            List<Song> songsList = new ArrayList<Song>();
            if (genreSongs != null) {
                try {
                    songsList.addAll(genreSongs.get(genreName));

                    boolean anyDeleted = false;
                    if (songsList != null) {
                        for (int i = 0; i < songsList.size(); i++) {

                            AppUtils.logVerbose("Deleted Album Song List Size : " + songsList.size());

                            Song song = songsList.get(i);
                            if (song != null) {

                                String findSongDeletePath = song.getPath();
                                // Deletes by file path, matching it against the media store's DATA
                                // column. The status is the number of rows removed, and 0 means no
                                // row had that path.
                                int status = context.getContentResolver().delete(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Audio.Media.DATA + "=?",
                                        new String[]{findSongDeletePath});

                                if (status > 0) {
                                    anyDeleted = true;
                                }

                                // Only a song whose own delete removed a row is dropped below.
                                if (status > 0) {
                                    deletedSongs.add(song);
                                    // A song queued above the playing one moves it up by one.
                                    int queueIndex = MainApplication.songList.indexOf(song);
                                    // For example, with queue [A, B, C, D] and current index 2
                                    // (C), deleting A finds A at index 0 and lowers the index to
                                    // 1. After A is removed from the queue below, index 1 still
                                    // points at C.
                                    if (queueIndex > -1 && queueIndex < MainApplication.currentSongIndex) {
                                        MainApplication.currentSongIndex--;
                                    }

                                    AppUtils.logVerbose("Added Deleted Album Song List Size : " + deletedSongs.size());

                                    // Each cached list is updated only when the matching database
                                    // delete removed at least one row.
                                    long deletedRows = PlayerDatabaseUtils.deleteFavoriteSong(song.getId(), context);
                                    if (deletedRows > 0) {
                                        MainApplication.getFavoriteSongs().remove(song);
                                    }
                                    deletedRows = PlayerDatabaseUtils.deletePlayListSongsBySongId(song.getId(), context);
                                    if (deletedRows > 0) {
                                        // Playlists are reloaded as a whole rather than edited in
                                        // memory when the song belonged to any playlist.
                                        MainApplication.refreshPlaylists(context);
                                    }
                                    deletedRows = PlayerDatabaseUtils.deleteRecentPlaySong(song.getId(), context);
                                    if (deletedRows > 0) {
                                        MainApplication.getRecentPlaySongList().remove(song);
                                    }

                                    Map<String, List<Song>> albumSongs = MainApplication.getAlbumMap();
                                    if (albumSongs != null) {
                                        // Stops at the first album list that holds the song, so a
                                        // song is removed from at most one album entry. An emptied
                                        // album key is recorded and removed after the song loop.
                                        for (String key : albumSongs.keySet()) {
                                            List<Song> songs = albumSongs.get(key);
                                            if (songs != null) {
                                                if (songs.contains(song)) {
                                                    songs.remove(song);
                                                    if (songs.size() == 0) {
                                                        deletedAlbums.add(key);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    Map<String, List<Song>> artistSongs = MainApplication.getArtistMap();
                                    if (artistSongs != null) {
                                        for (String key : artistSongs.keySet()) {
                                            List<Song> songs = artistSongs.get(key);
                                            if (songs != null) {
                                                if (songs.contains(song)) {
                                                    songs.remove(song);
                                                    if (songs.size() == 0) {
                                                        deletedArtists.add(key);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    Map<String, List<Song>> folderSongs = MainApplication.getFolderMap();
                                    if (folderSongs != null) {
                                        for (String key : folderSongs.keySet()) {
                                            List<Song> songs = folderSongs.get(key);
                                            if (songs != null) {
                                                if (songs.contains(song)) {
                                                    songs.remove(song);
                                                    if (songs.size() == 0) {
                                                        deletedFolders.add(key);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    List<Song> globalSongList = MainApplication.getAllSongs();
                                    if (globalSongList != null) {
                                        if (globalSongList.contains(song)) {
                                            globalSongList.remove(song);
                                        }
                                    }

                                    // The song leaves the queue only after the current index has
                                    // been adjusted above, because that adjustment needs the
                                    // song's old queue index.
                                    List<Song> selectedSongList = MainApplication.songList;
                                    if (selectedSongList != null) {
                                        if (selectedSongList.size() > 0) {
                                            if (selectedSongList.contains(song)) {
                                                selectedSongList.remove(song);
                                            }
                                        }
                                    }

                                    List<Song> playlistSongs = MainApplication.playlistSongs;
                                    if (playlistSongs != null) {
                                        if (playlistSongs.size() > 0) {
                                            if (playlistSongs.contains(song)) {
                                                playlistSongs.remove(song);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Album keys whose lists were emptied are removed here, after every loop
                        // over the map's keys has finished.
                        if (deletedAlbums != null) {
                            if (deletedAlbums.size() > 0) {
                                Map<String, List<Song>> albumSongs = MainApplication.getAlbumMap();
                                for (int i = 0; i < deletedAlbums.size(); i++) {
                                    String key = deletedAlbums.get(i);
                                    // Keys are removed only in this second pass. Removing them
                                    // while the for-each loop over keySet was running would throw
                                    // ConcurrentModificationException on standard maps, and the
                                    // catch below would swallow it.
                                    if (albumSongs.containsKey(key)) {
                                        albumSongs.remove(key);
                                    }
                                }
                            }
                        }

                        // Artist keys whose lists were emptied are removed here, for the same
                        // reason as the album keys.
                        if (deletedArtists != null) {
                            if (deletedArtists.size() > 0) {
                                AppUtils.logVerbose("Deleted Artist Name List size : " + deletedArtists.size());
                                Map<String, List<Song>> artistSongs = MainApplication.getArtistMap();
                                for (int i = 0; i < deletedArtists.size(); i++) {
                                    String key = deletedArtists.get(i);
                                    if (artistSongs.containsKey(key)) {
                                        artistSongs.remove(key);
                                    }
                                }
                            }
                        }

                        // Folder keys emptied during the loop are removed in the same second pass.
                        if (deletedFolders != null) {
                            if (deletedFolders.size() > 0) {
                                AppUtils.logVerbose("Deleted Folder Name List size : " + deletedFolders.size());
                                Map<String, List<Song>> folderSongs = MainApplication.getFolderMap();
                                for (int i = 0; i < deletedFolders.size(); i++) {
                                    String key = deletedFolders.get(i);
                                    if (folderSongs.containsKey(key)) {
                                        folderSongs.remove(key);
                                    }
                                }
                            }
                        }
                    }
                    // The catch below swallows any exception thrown part way through. Songs
                    // already handled stay removed, but the result stays false. The genre counts
                    // as deleted only when every one of its songs was.
                    isDeleted = anyDeleted && deletedSongs.size() == songsList.size();
                } catch (Exception ignored) {
                }
            }
            // For example, if a genre has 5 songs and 4 deletes succeed, the 4 are removed
            // everywhere, but the result is false, so the failure message is shown and the genre
            // stays in the grid.
            return isDeleted;
        }

        protected void onDeleteFinished(Boolean result) {
            // The dialog is cleared to null so the next delete task creates a new one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result) {

                if (deletedSongs != null && deletedSongs.size() > 0) {
                    AppUtils.logVerbose("Deleted Song List Size : " + deletedSongs.size());
                    boolean isDeleted = false;
                    // Compares each deleted song's id, cast to int, with the id of the song that
                    // is currently playing.
                    for (int j = 0; j < deletedSongs.size(); j++) {
                        int id = (int) deletedSongs.get(j).getId();
                        if (id == MainApplication.currentSongId) {
                            isDeleted = true;
                        }
                    }

                    if (isDeleted) {
                        // For example, a queue of 3 with current index 2 whose song was deleted
                        // leaves 2 songs and an index of 2, which is not below the size, so the
                        // index is reset to 0. A queue of fewer than 2 songs also resets it to 0.
                        if (MainApplication.songList.size() < 2
                                || MainApplication.currentSongIndex >= MainApplication.songList.size()) {
                            MainApplication.currentSongIndex = 0;
                        }

                        // An empty message is sent to the player handler so it can react to the
                        // current song having been deleted.
                        // An emptied queue has nothing to play; it is stopped below.
                        if (MainApplication.songList.size() > 0 && MainApplication.songChangeHandler.obtainMessage() != null) {
                            MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
                        }
                    }
                }

                // Removes the genre's key and the same index from both parallel lists so they stay
                // aligned, then redraws the grid.
                if (position > -1) {
                    genreSongs.remove(genreName);
                    genreNames.remove(position);
                    albumIds.remove(position);
                    notifyDataSetChanged();

                    Map<String, List<Song>> genreMap = MainApplication
                            .getGenreMap();
                    if (genreMap != null) {
                        // The activity title shows the number of genres remaining in the
                        // application's genre map.
                        HomeActivity.setTitleText(context.getResources()
                                .getString(R.string.genres,
                                        "" + genreMap.size()));
                    }

                    List<Song> globalSongList = MainApplication.getAllSongs();
                    // When the library or the queue is empty, the saved queue is cleared, the saved
                    // position is stored as -1, and the music service is stopped.
                    if (globalSongList.size() == 0 || MainApplication.songList.size() == 0) {
                        // The cleared queue is saved, so the stored selection matches it on the
                        // next launch.
                        MainApplication.songList.clear();
                        AppUtils.savePreference("selected_list", MainApplication.songList, context);
                        AppUtils.savePreference("selected_position", -1, context);

                        Intent intent = new Intent(context, MusicService.class);
                        context.stopService(intent);

                        // Refreshes the home screen after the service stops so it no longer shows
                        // a current song.
                        HomeActivity.updateUI();
                    }
                }

                // The success message is shown even when position is -1 and the grid was left
                // unchanged.
                AppUtils.showAlertDialog(
                        context,
                        context.getResources().getString(
                                R.string.genres_delete_message));
            } else {
                // Shown whenever the result is false, including when some songs were already
                // removed from the library.
                AppUtils.showAlertDialog(
                        context,
                        context.getResources().getString(
                                R.string.genres_not_delete_message));
            }
        }
    }

    /**
     * Holds a row's four views. It is created once per inflated row and reused through the row's
     * tag.
     */
    public class ViewHolder {
        TextView title, count;
        ImageView albumArt;
        RelativeLayout detail;
    }

}
