/*
 * Backs a song list: each row shows a song's title, artist and album art from the media store, and
 * the row whose song id matches the playing id is painted orange with an animated play icon.
 * Tapping a row's detail area opens an options dialog whose entries add the song to, or remove it
 * from, favorites or a playlist, set it as the ringtone, show its details or delete it; listType
 * picks add or remove behaviour and canDelete shows the delete entry. Removals edit shared static
 * state in MainApplication (songList, currentSongIndex, cached lists and maps), and may post to
 * songChangeHandler, reset the home screen or stop MusicService. Deletion runs in DeleteSongTask:
 * the background step deletes the media store row and prunes every cached list, and the
 * main-thread step then repairs the play position and the UI.
 */
package mp3player.music.audioplayer.player.adapter;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

/**
 * A BaseAdapter over a caller-supplied list of songs; the list is held by reference, so removals
 * made here show up in the caller's list and in any MainApplication list that is the same object.
 */
public class SongListAdapter extends BaseAdapter {
    /**
     * The hosting activity. It is used for dialogs, resources, the content resolver, starting
     * activities and stopping the music service.
     */
    private FragmentActivity context;
    /**
     * Rows of the list. The constructor assigns it, so it is the caller's list object, and
     * DeleteSongTask removes deleted songs from it directly.
     */
    private List<Song> songs = null;
    /**
     * Chooses what the favorite and playlist entries do: "DeleteFavorite" or "DeletePlaylist",
     * matched ignoring case, make them removals; null, empty or any other value keeps them as
     * additions.
     */
    private String listType = null;
    private LayoutInflater inflater;
    /**
     * Kept as a field, not a local, so the row listeners built in addPlaylistRow can dismiss it
     * after a song is added.
     */
    private Dialog playlistDialog = null;
    /**
     * Kept as a field so the playlist row listeners can close it together with the playlist dialog
     * once an add succeeds.
     */
    private Dialog optionsDialog = null;
    private ImageLoader imageLoader;
    /**
     * When false, the delete entry and its divider are hidden in the options dialog.
     */
    private boolean canDelete = false;
    /**
     * Written by the background step of DeleteSongTask after a successful media store delete and
     * read by onSongDeleted on the main thread.
     */
    private Song deletedSong = null;
    /**
     * Names of albums, artists and folders whose cached lists became empty during a deletion; the
     * background step removes those keys from the maps after it has finished iterating them.
     */
    private List<String> deletedAlbums = new ArrayList<>();
    private List<String> deletedArtists = new ArrayList<>();
    private List<String> deletedFolders = new ArrayList<>();

    /**
     * Delegates to getSong, so an out-of-range index throws like List.get.
     */
    @Override
    public Object getItem(int i) {
        return getSong(i);
    }

    /**
     * The context argument is used only for the inflater and the image loader configuration; every
     * other use goes through the activity argument.
     */
    public SongListAdapter(List<Song> theSongs, Context context, FragmentActivity activity, String type, boolean canDelete) {
        songs = theSongs;
        inflater = LayoutInflater.from(context);
        this.canDelete = canDelete;
        this.context = activity;
        this.listType = type;
        // ImageLoader is a shared singleton, and it is initialised again with a default
        // configuration on each construction.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        // Requires songs to be non-null; getView's null check does not protect this call.
        return songs.size();
    }

    public Song getSong(int songIndex) {
        // Plain List.get: an index outside 0 to size minus one throws IndexOutOfBoundsException.
        return songs.get(songIndex);

    }

    @Override
    public long getItemId(int songIndex) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View songView, ViewGroup group) {
        final ViewHolder holder;
        if (songView == null) {

            holder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout parameters from the XML are
            // not applied against the list.
            songView = inflater.inflate(R.layout.custom_music_list_row, null);
            //get title and artist views
            holder.titleView = (TextView) songView.findViewById(R.id.song_title_textview);
            holder.artistView = (TextView) songView.findViewById(R.id.song_artist_textview);
            holder.albumArtView = (ImageView) songView.findViewById(R.id.song_imageview);
            holder.detailButton = (ImageView) songView.findViewById(R.id.song_detail_imageview);
            holder.detailLayout = (RelativeLayout) songView.findViewById(R.id.song_detail_relativelayout);
            holder.playIcon = (ImageView) songView.findViewById(R.id.play_song_imageview);

            // Storing the holder as the tag lets the else branch fetch it back from a recycled row
            // without repeating the lookups.
            songView.setTag(holder);
        } else {
            holder = (ViewHolder) songView.getTag();
        }

        // Skins named skin_1, skin_2 and skin_6, ignoring case, get the plain selector behind the
        // album art; any other non-null skin gets the light selector. A null skin leaves whatever
        // background the recycled row already had.
        String background = AppUtils.getBackground(context);
        if (background != null) {

            if (background.equalsIgnoreCase("skin_1") || background.equalsIgnoreCase("skin_2") || background.equalsIgnoreCase("skin_6")) {
                // setBackground is only available from API 16
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.albumArtView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector));
                } else {
                    holder.albumArtView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector));
                }
            } else {
                // setBackground is only available from API 16
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.albumArtView.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_layout_selector_light));
                } else {
                    holder.albumArtView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_layout_selector_light));
                }
            }
        }
        //get song using position
        if (songs != null) {
            // Reads the row's song; position comes from the ListView and stays within getCount.
            Song currSong = songs.get(position);
            //get title and artist strings
            String songTitle = currSong.getTitle();
            holder.titleView.setText(songTitle);
            String songArtist = currSong.getArtist();
            holder.artistView.setText(songArtist);
            // The detail icon is tinted white on every bind, whatever the skin.
            holder.detailButton.setColorFilter(Color.WHITE);

            String imageUrl = "content://media/external/audio/albumart/" + currSong.getAlbumId();
            // The listener swaps in the generic tab_allsong image while loading and when loading
            // fails, so a recycled row never keeps the previous song's art, and stretches the
            // image with FIT_XY in every case.
            imageLoader.displayImage(imageUrl, holder.albumArtView, MainApplication.displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    holder.albumArtView.setImageResource(R.drawable.tab_allsong);
                    holder.albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    holder.albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                    holder.albumArtView.setImageResource(R.drawable.tab_allsong);
                    holder.albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            });

            // Highlight the row of the song that is currently selected
            long selectedSongId = AppUtils.getPlayingSongId();
            // A negative playing id runs neither branch, so a recycled row keeps the highlight and
            // play icon state it was last given.
            if (selectedSongId >= 0) {
                if (selectedSongId == currSong.getId()) {
                    // The playing row gets the orange background and a visible, white-tinted play
                    // icon.
                    int highlightColor = context.getResources().getColor(R.color.orange);
                    songView.setBackgroundColor(highlightColor);

                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setColorFilter(Color.WHITE);
                    // The cast requires the play icon's drawable to be an AnimationDrawable; the
                    // animation is stopped while playback is paused and started otherwise.
                    AnimationDrawable drawable = (AnimationDrawable) holder.playIcon.getDrawable();
                    if (MainApplication.isPaused) {
                        drawable.stop();
                    } else {
                        drawable.start();
                    }
                } else {
                    // Rows for other songs are reset to transparent with the icon hidden, undoing
                    // a highlight left on a recycled view.
                    songView.setBackgroundColor(Color.TRANSPARENT);
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
        }


        // A fresh listener is set on every bind so the captured position is this row's current
        // one, not the position the recycled view had before.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemOptions(position);
            }
        });

        return songView;
    }

    /**
     * Builds the per-song options dialog. Each entry's listener captures the row position, and the
     * dialog is stored in optionsDialog so later dialogs can close it.
     */
    private void showItemOptions(final int position) {

        optionsDialog = new Dialog(context);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.custom_list_item_dialog);
        optionsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside do not close the dialog; it closes through the close row or an entry's
        // action.
        optionsDialog.setCanceledOnTouchOutside(false);
        optionsDialog.show();

        LinearLayout addPlaylistLayout = (LinearLayout) optionsDialog.findViewById(R.id.add_to_playlsit_linearlayout);
        LinearLayout addFavoriteLayout = (LinearLayout) optionsDialog.findViewById(R.id.add_to_favorite_linearlayout);
        LinearLayout setRingtoneLayout = (LinearLayout) optionsDialog.findViewById(R.id.ringtone_linearlayout);
        LinearLayout songDetailLayout = (LinearLayout) optionsDialog.findViewById(R.id.details_linearlayout);
        LinearLayout deleteSongLayout = (LinearLayout) optionsDialog.findViewById(R.id.delete_linearlayout);
        View deleteView = optionsDialog.findViewById(R.id.delete_view);
        // The delete entry and its divider are shown or hidden together.
        if (canDelete) {
            deleteSongLayout.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            deleteSongLayout.setVisibility(View.GONE);
        }

        LinearLayout closeLayout = (LinearLayout) optionsDialog.findViewById(R.id.close_linearlayout);

        TextView favoriteTextView = (TextView) optionsDialog.findViewById(R.id.favorite_title_textview);
        TextView playlistTextView = (TextView) optionsDialog.findViewById(R.id.playlist_title_textview);

        // Only the entry matching listType has its text changed to the remove wording; with any
        // other non-empty type both entries read as add. A null or empty type leaves the layout's
        // own text.
        if (listType != null && listType.length() > 0) {
            if (listType.equalsIgnoreCase("DeleteFavorite")) {
                favoriteTextView.setText(context.getResources().getString(R.string.delete_from_favorite));
            } else if (listType.equalsIgnoreCase("DeletePlaylist")) {
                playlistTextView.setText(context.getResources().getString(R.string.delete_from_playlist));
            } else {
                favoriteTextView.setText(context.getResources().getString(R.string.add_to_favorite));
                playlistTextView.setText(context.getResources().getString(R.string.add_to_playlist));
            }
        }

        // Dismisses only the options dialog; nothing else is changed.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                optionsDialog.dismiss();
            }
        });

        // In a playlist listing this entry removes the song from the selected playlist; in any
        // other listing it opens the add-to-playlist dialog.
        addPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listType != null && listType.length() > 0) {
                    if (listType.equalsIgnoreCase("DeletePlaylist")) {
                        // A selected playlist id of zero or less skips the removal, but the dialog
                        // is still dismissed below.
                        int playlistId = MainApplication.selectedPlaylistId;
                        if (playlistId > 0) {
                            // The row position indexes MainApplication.playlistSongs rather than
                            // songs, so that list must have the same order as the rows shown.
                            Song playlistSong = MainApplication.playlistSongs.get(position);
                            if (playlistSong != null) {
                                // The database delete reports a count or id; only a positive
                                // result updates the cached lists and shows the success toast.
                                long deleteValue = PlayerDatabaseUtils.deletePlayListSong(String.valueOf(playlistId), playlistSong.getId(), context);
                                if (deleteValue > 0) {
                                    String message = context.getResources().getString(R.string.delete_playlist_song_successfully);
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                                    // The cached copy of the playlist is looked up by playlist id
                                    // in the shared map; nothing is changed in memory when the map
                                    // is null or empty.
                                    Map<Integer, List<Song>> playlistItemsMap = MainApplication.getPlaylistSongsMap();
                                    if (playlistItemsMap != null && playlistItemsMap.size() > 0) {
                                        List<Song> currPlaylist = playlistItemsMap.get(playlistId);
                                        // An identity comparison: the queue and the playback
                                        // position are adjusted only when the playing queue is
                                        // this very list object.
                                        if (MainApplication.songList == currPlaylist) {
                                            if (currPlaylist != null && currPlaylist.size() > 0) {
                                                long selectedSongId = playlistSong.getId();
                                                // Removal goes by equals on Song, so the first
                                                // matching entry is removed from the shared list.
                                                currPlaylist.remove(playlistSong);
                                                MainApplication.songList = currPlaylist;
                                                // An emptied queue pauses playback, resets the home
                                                // screen's play button and song info, and stops the
                                                // music service.
                                                if (currPlaylist.size() == 0) {
                                                    MainApplication.isPaused = true;
                                                    HomeActivity.showPlayButton();
                                                    HomeActivity.resetSongInfo();
                                                    Intent serviceIntent = new Intent(context, MusicService.class);
                                                    context.stopService(serviceIntent);
                                                } else if (position < MainApplication.currentSongIndex) {
                                                    // As after a delete: a row above the playing
                                                    // song shifts it up by one.
                                                    MainApplication.currentSongIndex--;
                                                } else {
                                                    // For a song at or after the playing index: when the
                                                    // service runs and the deleted song was the current
                                                    // one, the index already points at the following
                                                    // song. For example, queue A, B, C playing B at
                                                    // index 1; deleting B leaves C at index 1, and the
                                                    // posted message makes the player switch to it.
                                                    if (AppUtils.isServiceRunning(MusicService.class.getName(), context)) {
                                                        if (selectedSongId == MainApplication.currentSongId) {
                                                            // The index wraps to 0 when it ran past the end or
                                                            // fewer than two songs remain; for example, playing
                                                            // the last of three songs at index 2 and deleting it
                                                            // gives size 2, so 2 >= 2 resets to 0.
                                                            if (MainApplication.songList.size() < 2 || MainApplication.currentSongIndex >= MainApplication.songList.size()) {
                                                                MainApplication.currentSongIndex = 0;
                                                            }
                                                            // An empty message from songChangeHandler tells the
                                                            // player to load the song at currentSongIndex.
                                                            if (MainApplication.songChangeHandler.obtainMessage() != null)
                                                                MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
                                                        }
                                                    }
                                                }
                                                notifyDataSetChanged();
                                            }
                                        } else {
                                            // When this playlist is not the playing queue, only
                                            // the cached list is pruned; the playback position is
                                            // left untouched.
                                            if (currPlaylist != null && currPlaylist.size() > 0) {
                                                currPlaylist.remove(playlistSong);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached on every remove attempt, successful or not.
                        optionsDialog.dismiss();
                    } else {
                        showAddToPlaylistDialog(position);
                    }
                } else {
                    showAddToPlaylistDialog(position);
                }
            }
        });

        addFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The row's song is read from songs before deciding whether to add or remove it.
                Song selectedSong = songs.get(position);

                if (listType != null && listType.length() > 0) {
                    if (listType.equalsIgnoreCase("DeleteFavorite")) {
                        if (selectedSong != null) {
                            // A positive result from the favorites delete means a row was removed;
                            // anything else leaves the lists and title unchanged and shows no
                            // message.
                            long favoriteId = PlayerDatabaseUtils.deleteFavoriteSong(selectedSong.getId(), context);
                            if (favoriteId > 0) {
                                String message = context.getResources().getString(R.string.delete_favorite_successfully);
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                // The same identity rule as in the playlist branch: the queue and
                                // position are adjusted only when the favorites list is the
                                // playing queue.
                                List<Song> favoriteList = MainApplication.getFavoriteSongs();
                                if (MainApplication.songList == favoriteList) {
                                    long selectedSongId = selectedSong.getId();
                                    favoriteList.remove(selectedSong);
                                    MainApplication.songList = favoriteList;
                                    // An emptied favorites queue falls back to all songs at index
                                    // 0, and the service is stopped with playback marked paused.
                                    if (favoriteList.size() == 0) {
                                        MainApplication.isPaused = true;
                                        HomeActivity.showPlayButton();
                                        MainApplication.songList = MainApplication.getAllSongs();
                                        MainApplication.currentSongIndex = 0;

                                        Intent serviceIntent = new Intent(context, MusicService.class);
                                        context.stopService(serviceIntent);
                                    } else if (position < MainApplication.currentSongIndex) {
                                        // As after a delete: a row above the playing song shifts
                                        // it up by one.
                                        MainApplication.currentSongIndex--;
                                    } else {
                                        if (AppUtils.isServiceRunning(MusicService.class.getName(),
                                                context)) {
                                            // As in the playlist branch, deleting the current song
                                            // keeps or wraps the index and posts to
                                            // songChangeHandler so the next song plays.
                                            if (selectedSongId == MainApplication.currentSongId) {
                                                if (MainApplication.songList.size() < 2 || MainApplication.currentSongIndex >= MainApplication.songList.size()) {
                                                    MainApplication.currentSongIndex = 0;
                                                }
                                                if (MainApplication.songChangeHandler.obtainMessage() != null)
                                                    MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
                                            }
                                        }
                                    }
                                    // The screen title is rebuilt from the favorite string with
                                    // the new count, so removing one of five shows 4.
                                    HomeActivity.setTitleText(context.getResources().getString(R.string.favorite, "" + favoriteList.size()));

                                    notifyDataSetChanged();
                                } else {
                                    // When favorites are not the playing queue, the cached list is
                                    // still pruned and the title count updated.
                                    favoriteList.remove(selectedSong);
                                    HomeActivity.setTitleText(context.getResources().getString(R.string.favorite, "" + favoriteList.size()));
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        if (selectedSong != null) {
                            // A positive id is a new favorite; zero or a negative result is
                            // reported as the song already being a favorite.
                            long favoriteId = PlayerDatabaseUtils.insertFavoriteSong(selectedSong.getId(), context);
                            if (favoriteId > 0) {
                                String message = context.getResources().getString(R.string.add_favorite_successfully);
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            } else {
                                String message = context.getResources().getString(R.string.song_exists_favorite);
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    // With no list type the entry always adds to favorites, exactly as the
                    // non-remove branch above.
                    if (selectedSong != null) {
                        long favoriteId = PlayerDatabaseUtils.insertFavoriteSong(selectedSong.getId(), context);
                        if (favoriteId > 0) {
                            String message = context.getResources().getString(R.string.add_favorite_successfully);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } else {
                            String message = context.getResources().getString(R.string.song_exists_favorite);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // The options dialog closes whichever branch ran.
                optionsDialog.dismiss();
            }
        });

        setRingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The options dialog is closed before the confirmation opens, so only one dialog
                // is on screen.
                optionsDialog.dismiss();
                showSetRingtoneDialog(position);
            }
        });

        songDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                optionsDialog.dismiss();
                showSongDetails(position);
            }
        });

        // The position is logged, then the options dialog is replaced by a confirmation before any
        // delete happens.
        deleteSongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppUtils.logVerbose("Deleted Song Position : " + position);
                optionsDialog.dismiss();
                showDeleteConfirm(position);
            }
        });

    }

    /**
     * Asks the user to confirm before setAsRingtone changes the system ringtone; nothing is
     * written until the yes button is pressed.
     */
    private void showSetRingtoneDialog(final int position) {

        final Dialog ringtoneAlertDialog = new Dialog(context);
        ringtoneAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ringtoneAlertDialog.setContentView(R.layout.custom_option_alert_dialog);
        ringtoneAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ringtoneAlertDialog.setCanceledOnTouchOutside(false);
        ringtoneAlertDialog.show();

        TextView messageTextView = (TextView) ringtoneAlertDialog.findViewById(R.id.alert_message_textview);
        // A null song shows the playlist delete message with an empty name instead of the ringtone
        // prompt.
        Song selectedSong = songs.get(position);
        if (selectedSong != null) {
            messageTextView.setText(context.getResources().getString(R.string.set_ringtone, selectedSong.getTitle()));
        } else {
            messageTextView.setText(context.getResources().getString(R.string.playlist_delete_message, ""));
        }

        Button yesButton = (Button) ringtoneAlertDialog.findViewById(R.id.yes_button);
        Button noButton = (Button) ringtoneAlertDialog.findViewById(R.id.no_button);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ringtoneAlertDialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before the ringtone is set, so a settings screen opened
                // by setAsRingtone is not covered by it.
                ringtoneAlertDialog.dismiss();
                setAsRingtone(position);
            }
        });
    }

    /**
     * Fills a read-only details dialog from the row's Song. Duration and size are shown exactly as
     * the Song returns them, with no formatting here, and each value is also logged.
     */
    private void showSongDetails(final int position) {

        final Dialog songDetailsDialog = new Dialog(context);
        songDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songDetailsDialog.setContentView(R.layout.custom_song_details_dialog);
        songDetailsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        songDetailsDialog.setCanceledOnTouchOutside(false);
        songDetailsDialog.show();

        TextView songNameTextView = (TextView) songDetailsDialog.findViewById(R.id.song_name_textview);
        TextView songDurationTextView = (TextView) songDetailsDialog.findViewById(R.id.song_duration_textview);
        TextView songArtistTextView = (TextView) songDetailsDialog.findViewById(R.id.song_artist_textview);
        TextView songAlbumTextView = (TextView) songDetailsDialog.findViewById(R.id.song_album_textview);
        TextView songSizeTextView = (TextView) songDetailsDialog.findViewById(R.id.song_size_textview);
        TextView songUrlTextView = (TextView) songDetailsDialog.findViewById(R.id.song_url_textview);
        ImageView songImageView = (ImageView) songDetailsDialog.findViewById(R.id.song_imageview);

        LinearLayout closeLayout = (LinearLayout) songDetailsDialog.findViewById(R.id.close_linearlayout);

        // A null song leaves every field as the layout defines it; the close row still works.
        Song selectedSong = songs.get(position);
        if (selectedSong != null) {
            String songName = selectedSong.getTitle();
            String songDuration = selectedSong.getDuration();
            String songArtist = selectedSong.getArtist();
            String songAlbum = selectedSong.getAlbum();
            String songSize = selectedSong.getSize();
            String songUrl = selectedSong.getPath();
            AppUtils.logVerbose("Song Name : " + songName);
            AppUtils.logVerbose("Song Duration : " + songDuration);
            AppUtils.logVerbose("Song Artist : " + songArtist);
            AppUtils.logVerbose("Song Album : " + songAlbum);
            AppUtils.logVerbose("Song Size : " + songSize);
            AppUtils.logVerbose("Song Url : " + songUrl);

            int albumId = selectedSong.getAlbumId();
            // The same album art URI form as in getView, but loaded with the singleton's default
            // display options and no placeholder listener.
            String imageUrl = "content://media/external/audio/albumart/" + albumId;
            ImageLoader.getInstance().displayImage(imageUrl, songImageView);
            songNameTextView.setText(songName);
            songDurationTextView.setText(songDuration);
            songArtistTextView.setText(songArtist);
            songAlbumTextView.setText(songAlbum);
            songSizeTextView.setText(songSize);
            songUrlTextView.setText(songUrl);
        }


        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                songDetailsDialog.dismiss();
            }
        });
    }

    /**
     * Marks the song's media store row as a ringtone, notification and alarm sound and then makes
     * it the default ringtone. Success or failure is reported with a toast, except when
     * write-settings permission is missing.
     */
    private void setAsRingtone(int position) {
        Song selectedSong = songs.get(position);
        if (selectedSong != null) {
            String path = selectedSong.getPath();
            String title = selectedSong.getTitle();
            String size = selectedSong.getSize();
            String artist = selectedSong.getArtist();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, title);
            // Size goes in as the string the Song returns, and the MIME type is fixed to audio/mp3
            // whatever the file's format.
            values.put(MediaStore.MediaColumns.SIZE, size);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            // The row is flagged as ringtone, notification and alarm and cleared as music, so the
            // song's row is listed by the system sound pickers.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // From Android 6.0 on, changing the default ringtone needs the write-settings
            // permission granted by the user in system settings.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Without permission the system settings screen for this package is opened and the
                // method returns without changing anything, so the user must pick the option again
                // after granting it.
                if (!Settings.System.canWrite(context.getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {

                    //Update it in the database
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                    // The song's own media store row gets the flags: deleting the row would
                    // delete the song's file with it.
                    if (uri != null) {
                        // The update matches rows whose DATA column equals the song's path; when
                        // at least one row changes, the ringtone URI is the content URI with the
                        // song's id appended, otherwise it is null.
                        Uri newUri = context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?",
                                new String[]{path}) > 0 ? ContentUris.withAppendedId(uri, selectedSong.getId()) : null;

                        try {
                            // If no row was updated, newUri is null; the call is wrapped so any
                            // failure, this one too, shows the failure toast instead of crashing.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Objects.requireNonNull(newUri));
                            Toast.makeText(context, context.getResources().getString(R.string.set_ringtone_sucess), Toast.LENGTH_LONG).show();
                        } catch (Throwable e) {
                            AppUtils.logVerbose("Ringtone Error : " + e.getMessage());
                            Toast.makeText(context, context.getResources().getString(R.string.set_ringtone_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {

                //Update it in the database
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                // Before Android 6.0 no permission prompt is needed, and the same update, null
                // check and error handling as above run directly.
                if (uri != null) {
                    Uri newUri = context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?",
                            new String[]{path}) > 0 ? ContentUris.withAppendedId(uri, selectedSong.getId()) : null;

                    try {
                        // requireNonNull throws when no row matched, which lands in the catch and
                        // shows the failure toast.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Objects.requireNonNull(newUri));
                        Toast.makeText(context, context.getResources().getString(R.string.set_ringtone_sucess), Toast.LENGTH_LONG).show();
                    } catch (Throwable e) {
                        AppUtils.logVerbose("Ringtone Error : " + e.getMessage());
                        Toast.makeText(context, context.getResources().getString(R.string.set_ringtone_fail), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the add-to-playlist dialog: the first row is the create entry with id -1, followed by
     * one row for each cached playlist, each bound to the same song position.
     */
    private void showAddToPlaylistDialog(final int position) {


        playlistDialog = new Dialog(context);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();

        LinearLayout closeLayout = (LinearLayout) playlistDialog.findViewById(R.id.close_linearlayout);

        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playlistDialog.dismiss();
            }
        });

        String createPlaylist = context.getResources().getString(R.string.create_playlist);

        LinearLayout addPlaylistLayout = (LinearLayout) playlistDialog.findViewById(R.id.add_playlist_linearlayout);
        // The create row goes first so it stays at the top of the list above the existing
        // playlists.
        addPlaylistRow(createPlaylist, -1, addPlaylistLayout, position);
        List<Playlist> playlists = MainApplication.getPlaylists();

        // A null or empty playlist cache shows only the create row; null entries in the cache are
        // skipped.
        if (playlists != null && playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist selectedPlaylist = playlists.get(i);
                if (selectedPlaylist != null) {
                    addPlaylistRow(selectedPlaylist.getName(), selectedPlaylist.getId(), addPlaylistLayout, position);
                }
            }
        }
    }

    /**
     * Inflates one playlist row and appends it to playlistLayout. The playlist id is kept as the
     * name view's tag and drives what a tap does.
     */
    private void addPlaylistRow(String title, final long id, final LinearLayout playlistLayout, final int position) {
        final RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.custom_created_playlist_dialog_row, null);
        final TextView playlistNameView = (TextView) layout.findViewById(R.id.playlist_name_textview);
        playlistNameView.setText(title);
        // setTextSize with a single float takes scaled pixels, so the name shows at 20sp.
        playlistNameView.setTextSize(20);
        // The long id is boxed to a Long tag; the row listener below casts it back.
        playlistNameView.setTag(id);

        final EditText playlistNameEdit = (EditText) layout.findViewById(R.id.folder_name_edittext);
        ImageView imageView = (ImageView) layout.findViewById(R.id.icon_imageview);

        // The row with id -1 is the "create playlist" entry with a name field
        if (id == -1) {
            imageView.setVisibility(View.VISIBLE);
            playlistNameView.setVisibility(View.GONE);
            playlistNameEdit.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
            playlistNameView.setVisibility(View.VISIBLE);
            playlistNameEdit.setVisibility(View.GONE);
        }

        // The icon is only visible on the create row. Its tap stores the trimmed name as a new
        // playlist and, when the returned id is positive, caches the playlist and adds the song to
        // it.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String playlistName = playlistNameEdit.getText().toString().trim();
                int playlistId = PlayerDatabaseUtils.insertPlayList(playlistName, context);
                if (playlistId > 0) {
                    // The new playlist is appended to the shared cache so later add dialogs list
                    // it without reloading.
                    MainApplication.getPlaylists().add(new Playlist(playlistId, playlistName));

                    Song selectedSong = songs.get(position);
                    if (selectedSong != null) {
                        long newId = PlayerDatabaseUtils.insertPlayListSong(selectedSong.getId(), "" + playlistId, context);
                        // Both dialogs are closed only when the song insert reports a positive id;
                        // otherwise they stay open with no message.
                        if (newId > 0) {

                            playlistDialog.dismiss();
                            optionsDialog.dismiss();

                            String message = context.getResources().getString(R.string.song_added_message);
                            AppUtils.showToast(context, message);
                        }
                    }

                } else {
                    // A non-positive playlist id is reported as the name already existing; nothing
                    // is cached or added.
                    String message = context.getResources().getString(R.string.playlist_exists_message);
                    AppUtils.showToast(context, message);
                }
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The tag set above is read back to tell the create row, id -1, from real
                // playlists; taps on the create row do nothing here.
                long playlistId = (long) playlistNameView.getTag();
                if (playlistId != -1) {

                    Song selectedSong = songs.get(position);

                    if (selectedSong != null) {
                        long newId = PlayerDatabaseUtils.insertPlayListSong(selectedSong.getId(), "" + playlistId, context);
                        // A result of 0 means the song is already in the playlist: only the
                        // playlist dialog closes, leaving the options dialog open. Any other
                        // result closes both and reports the song as added.
                        if (newId == 0) {
                            playlistDialog.dismiss();
                            String message = context.getResources().getString(R.string.song_exists_message);
                            AppUtils.showToast(context, message);
                        } else {
                            playlistDialog.dismiss();
                            optionsDialog.dismiss();
                            String message = context.getResources().getString(R.string.song_added_message);
                            AppUtils.showToast(context, message);
                        }
                    }

                }
            }
        });

        playlistLayout.addView(layout);
    }

    private void showDeleteConfirm(final int position) {
        // The song is read before the dialog is built; a null song shows no dialog at all.
        final Song selectedSong = getSong(position);

        if (selectedSong != null) {
            final Dialog deleteConfirmDialog = new Dialog(context);
            deleteConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteConfirmDialog.setContentView(R.layout.custom_option_alert_dialog);
            deleteConfirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteConfirmDialog.setCanceledOnTouchOutside(false);
            deleteConfirmDialog.show();

            TextView messageTextView = (TextView) deleteConfirmDialog.findViewById(R.id.alert_message_textview);
            // The confirmation reuses the playlist delete message with the song's title as its
            // argument.
            messageTextView.setText(context.getResources().getString(R.string.playlist_delete_message, selectedSong.getTitle()));

            Button yesButton = (Button) deleteConfirmDialog.findViewById(R.id.yes_button);
            Button noButton = (Button) deleteConfirmDialog.findViewById(R.id.no_button);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteConfirmDialog.dismiss();
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Closing the dialog first means the task's toasts are not shown behind it.
                    deleteConfirmDialog.dismiss();
                    deleteSong(position);
                }
            });
        }
    }

    private void deleteSong(int position) {
        // Each delete gets a new task, since an AsyncTask instance can be executed only once.
        new DeleteSongTask(position).execute();
    }

    // Removes the song from the media store and from all cached lists
    class DeleteSongTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Adapter position of the song to delete; it is read in the background.
         */
        int position = -1;

        // The deleted song's place in the queue, -1 when it is not queued; it is compared with
        // currentSongIndex afterwards.
        int queueIndex = -1;

        /**
         * Keeps the adapter position to delete; the song is looked up only when the background
         * step runs.
         */
        public DeleteSongTask(int position) {
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread; the media store delete and all cache pruning happen
            // there.
            return deleteSongInBackground(params);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread with the background result, so views, toasts and the service
            // are touched only from here.
            onSongDeleted(result);
        }

        /**
         * Deletes the song's media store row and, on success, removes the song from favorites,
         * playlists, recently played, the album, artist and folder maps, the all-songs list, this
         * adapter's list, the queue and the playlist songs. It returns whether the media store
         * delete removed any row.
         */
        protected Boolean deleteSongInBackground(Void... params) {

            boolean success = false;
            Song deletedSong = getSong(position);
            if (deletedSong != null) {
                try {
                    // Single quotes are doubled so the path stays one SQL string literal; for
                    // example a path ending it's.mp3 becomes it''s.mp3 inside the quotes.
                    String deletePath = deletedSong.getPath().replaceAll("'", "''");

                    // The delete targets the external audio table by exact DATA match and returns
                    // the number of rows removed; zero means the file was not found there.
                    int deleteCount = context.getContentResolver().delete(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.MediaColumns.DATA + "='" + deletePath + "'", null);

                    if (deleteCount > 0) {
                        SongListAdapter.this.deletedSong = deletedSong;
                        success = true;
                        // The queue index is taken before any list is pruned, so onSongDeleted can
                        // compare it with the playing index as it was before the delete; -1 when
                        // the song is not queued.
                        queueIndex = MainApplication.songList.indexOf(deletedSong);
                    }

                    if (success) {
                        // Each database clean-up only touches its in-memory list when the database
                        // reports a removal; playlists are reloaded as a whole instead of pruned
                        // one by one.
                        long favId = PlayerDatabaseUtils.deleteFavoriteSong(deletedSong.getId(), context);
                        if (favId > 0) {
                            List<Song> favoriteList = MainApplication.getFavoriteSongs();
                            favoriteList.remove(deletedSong);
                        }

                        long playId = PlayerDatabaseUtils.deletePlayListSongsBySongId(deletedSong.getId(), context);
                        if (playId > 0) {
                            MainApplication.refreshPlaylists(context);
                        }

                        long recentId = PlayerDatabaseUtils.deleteRecentPlaySong(deletedSong.getId(), context);
                        if (recentId > 0) {
                            List<Song> recentAddedList = MainApplication.getRecentPlaySongList();
                            recentAddedList.remove(deletedSong);
                        }

                        // Only the first album whose list holds the song is pruned, then the loop
                        // breaks; an album left empty is recorded for removal later.
                        Map<String, List<Song>> albumNameMap = MainApplication.getAlbumMap();
                        if (albumNameMap != null) {
                            // Map keys are not removed while the key set is being iterated, which
                            // would throw ConcurrentModificationException; the emptied names are
                            // removed after all loops finish.
                            Iterator<String> albumIterator = albumNameMap.keySet().iterator();
                            while (albumIterator.hasNext()) {
                                String currAlbumName = albumIterator.next();
                                List<Song> currList = albumNameMap.get(currAlbumName);
                                if (currList != null && currList.contains(deletedSong)) {
                                    currList.remove(deletedSong);
                                    if (currList.size() == 0) {
                                        deletedAlbums.add(currAlbumName);
                                    }
                                    break;
                                }
                            }
                        }

                        // The same single-match pruning as for albums, applied to the artist map.
                        Map<String, List<Song>> artistNameMap = MainApplication.getArtistMap();
                        if (artistNameMap != null) {
                            Iterator<String> artistIterator = artistNameMap.keySet().iterator();
                            while (artistIterator.hasNext()) {
                                String currArtistName = artistIterator.next();
                                List<Song> currList = artistNameMap.get(currArtistName);
                                if (currList != null && currList.contains(deletedSong)) {
                                    currList.remove(deletedSong);
                                    if (currList.size() == 0) {
                                        deletedArtists.add(currArtistName);
                                    }
                                    break;
                                }
                            }
                        }

                        // The same single-match pruning as for albums, applied to the folder map.
                        Map<String, List<Song>> folderNameMap = MainApplication.getFolderMap();
                        if (folderNameMap != null) {
                            Iterator<String> folderIterator = folderNameMap.keySet().iterator();
                            while (folderIterator.hasNext()) {
                                String currFolderName = folderIterator.next();
                                List<Song> currList = folderNameMap.get(currFolderName);
                                if (currList != null && currList.contains(deletedSong)) {
                                    currList.remove(deletedSong);
                                    if (currList.size() == 0) {
                                        deletedFolders.add(currFolderName);
                                    }
                                    break;
                                }
                            }

                        }

                        // The all-songs list is pruned last among the caches; its size is checked
                        // again in onSongDeleted.
                        List<Song> songList = MainApplication.getAllSongs();
                        if (songList != null && songList.contains(deletedSong)) {
                            songList.remove(deletedSong);
                        }

                        // This list's own rows, as a genre's list is pruned nowhere else.
                        songs.remove(deletedSong);

                        // The playing queue is pruned here, after queueIndex was read above.
                        List<Song> selectedList = MainApplication.songList;
                        if (selectedList != null && selectedList.size() > 0 && selectedList.contains(deletedSong)) {
                            selectedList.remove(deletedSong);
                        }

                        // The cached songs of the selected playlist are pruned too, since the
                        // playlist remove entry indexes rows into this list.
                        List<Song> playlist = MainApplication.playlistSongs;
                        if (playlist != null && playlist.size() > 0 && playlist.contains(deletedSong)) {
                            playlist.remove(deletedSong);
                        }
                    }

                    // Emptied artist names are removed from the map now that iteration has
                    // finished; names no longer in the map are skipped by containsKey.
                    if (deletedArtists != null && deletedArtists.size() > 0) {
                        AppUtils.logVerbose("Deleted Artist Name List size : " + deletedArtists.size());
                        Map<String, List<Song>> artistMap = MainApplication.getArtistMap();
                        for (int i = 0; i < deletedArtists.size(); i++) {
                            String artistName = deletedArtists.get(i);
                            if (artistMap.containsKey(artistName)) {
                                artistMap.remove(artistName);
                            }
                        }
                    }

                    if (deletedFolders != null && deletedFolders.size() > 0) {
                        AppUtils.logVerbose("Deleted Folder Name List size : " + deletedFolders.size());
                        Map<String, List<Song>> folderMap = MainApplication.getFolderMap();
                        for (int i = 0; i < deletedFolders.size(); i++) {
                            String folderName = deletedFolders.get(i);
                            if (folderMap.containsKey(folderName)) {
                                folderMap.remove(folderName);
                            }
                        }
                    }

                    // Emptied album names are removed the same way; the three removal loops do not
                    // depend on each other's order.
                    if (deletedAlbums != null && deletedAlbums.size() > 0) {
                        AppUtils.logVerbose("Deleted Album Name List size : " + deletedAlbums.size());
                        Map<String, List<Song>> albumMap = MainApplication.getAlbumMap();
                        for (int i = 0; i < deletedAlbums.size(); i++) {
                            String albumName = deletedAlbums.get(i);
                            if (albumMap.containsKey(albumName)) {
                                albumMap.remove(albumName);
                            }
                        }
                    }
                } catch (Exception e) {
                    success = false;
                }
            }
            return success;
        }

        /**
         * On success, repairs the playback position, refreshes the list, shows a toast and resets
         * playback if nothing is left to play; on failure only the failure toast is shown.
         */
        protected void onSongDeleted(Boolean success) {
            String deleteTitle = "";
            if (success) {
                if (deletedSong != null) {
                    // The id is narrowed to int before comparing with currentSongId. For the
                    // playing song the index is kept, so it now points at the song that followed,
                    // unless it wraps: three songs playing index 2, delete it, size 2, index 2 >=
                    // 2, so it becomes 0.
                    if (((int) deletedSong.getId()) == MainApplication.currentSongId) {
                        if (MainApplication.songList.size() < 2 || MainApplication.currentSongIndex >= MainApplication.songList.size()) {
                            MainApplication.currentSongIndex = 0;
                        }
                        // An empty message is posted to songChangeHandler to make the player pick up
                        // the song at currentSongIndex. An emptied queue has nothing to play; it is
                        // stopped below.
                        if (MainApplication.songList.size() > 0 && MainApplication.songChangeHandler.obtainMessage() != null)
                            MainApplication.songChangeHandler.sendMessage(MainApplication.songChangeHandler.obtainMessage());
                    } else {
                        // Deleting a song queued above the playing song shifts it up by one, so the
                        // stored position is moved down to keep pointing at the same song. For
                        // example, playing index 5 and deleting index 2 leaves the song at index 4.
                        if (queueIndex > -1 && queueIndex < MainApplication.currentSongIndex) {
                            MainApplication.currentSongIndex--;
                        }
                    }
                }
                // Redraws the rows, which now lack the deleted song, on the main thread.
                notifyDataSetChanged();

                deleteTitle = context.getResources().getString(R.string.song_delete_message);
                AppUtils.showToast(context, deleteTitle);
                // Once no songs are left at all, or none in the queue, the saved selection is
                // cleared, the position stored as -1, the service stopped and the player UI reset.
                if (MainApplication.getAllSongs().size() == 0 || MainApplication.songList.size() == 0) {
                    // Clearing covers the case where the library emptied while the queue still
                    // held entries, so the saved empty queue and position -1 match.
                    MainApplication.songList.clear();
                    AppUtils.savePreference("selected_list", MainApplication.songList, context);
                    AppUtils.savePreference("selected_position", -1, context);
                    Intent serviceIntent = new Intent(context, MusicService.class);
                    context.stopService(serviceIntent);
                    // The home screen is refreshed after the service stops so it shows the empty
                    // player state.
                    HomeActivity.updateUI();
                }
            } else {
                // Reached when the media store removed no row or the background step threw.
                deleteTitle = context.getResources().getString(R.string.song_not_delete_message);
                AppUtils.showToast(context, deleteTitle);
            }

        }
    }


    /**
     * Caches one row's child views so recycled rows skip the findViewById lookups; getView stores
     * it as the row's tag.
     */
    public class ViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView albumArtView;
        ImageView detailButton;
        RelativeLayout detailLayout;
        ImageView playIcon;

    }
}
