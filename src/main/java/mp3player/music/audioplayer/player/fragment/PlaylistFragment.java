/*
 * Shows the playlist screen as a list of rows in playlistLayout. The list starts with a fixed
 * create row, followed by one row per playlist from MainApplication.getPlaylists(); every row is
 * inflated from the same layout. Tapping a playlist's name stores its id in
 * MainApplication.selectedPlaylistId and opens PlaylistSongFragment. Create, rename and delete
 * each open a custom Dialog, call PlayerDatabaseUtils, and act on the screen only when the helper
 * returns a positive number. Create also appends to the shared playlists list. Delete removes the
 * playlist's songs from the shared song map and, when that song list is the one playing, resets
 * the player and stops MusicService.
 */
package mp3player.music.audioplayer.player.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

public class PlaylistFragment extends Fragment {
    /**
     * This is the container every row is appended to. It is set in initViews and read later by the
     * dialog callbacks to add and remove rows, so it must be set before any row or dialog code
     * runs.
     */
    private LinearLayout playlistLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_playlist, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Unlike home, this screen shows the menu icon as well as search.
        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);
        HomeActivity.setSearchIconVisible(true);
        HomeActivity.setTitleText(getActivity().getResources().getString(R.string.playlist));
        String createPlaylistText = getActivity().getResources().getString(R.string.create_playlist);

        playlistLayout = (LinearLayout) rootView.findViewById(R.id.playlist_linearlayout);
        // The create row is added first so it stays at the top. Saved playlists follow in list
        // order, and playlists created later are appended below them.
        addCreatePlaylistRow(createPlaylistText);
        List<Playlist> playlists = MainApplication.getPlaylists();
        // Null entries are skipped. A null or empty list leaves only the create row.
        if (playlists != null && playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                if (playlist != null) {
                    addPlaylistRow(playlist);
                }
            }
        }
    }

    /**
     * Reuses the playlist row layout for the create entry, hiding the edit and delete icons. The
     * click listener is put on the whole row, so a tap anywhere on it opens the create dialog.
     */
    private void addCreatePlaylistRow(String createPlaylistText) {
        final LinearLayout playlistRowLayout = (LinearLayout) View.inflate(getActivity(),
                R.layout.custom_created_playlist_row, null);
        TextView createPlaylistTextView = (TextView) playlistRowLayout.findViewById(R.id.playlist_name_textview);
        createPlaylistTextView.setText(createPlaylistText);
        // setTextSize(float) takes scaled pixels, so rows use 20 sp, matching playlist rows.
        createPlaylistTextView.setTextSize(20.0F);
        createPlaylistTextView.setTextColor(Color.WHITE);
        ImageView deleteImageView = (ImageView) playlistRowLayout.findViewById(R.id.delete_imageview);
        deleteImageView.setVisibility(View.GONE);
        ImageView editImageView = (ImageView) playlistRowLayout.findViewById(R.id.edit_imageview);
        editImageView.setVisibility(View.GONE);
        playlistRowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog();
            }
        });
        playlistLayout.addView(playlistRowLayout);
    }

    /**
     * The Playlist is attached as a tag to the delete icon, the edit icon and the name area. Each
     * listener reads it back from the clicked view, so a row always acts on the object it was
     * built with. The row layout is captured as final so rename and delete can relabel or remove
     * this exact row.
     */
    private void addPlaylistRow(Playlist playlist) {
        final LinearLayout playlistRowLayout = (LinearLayout) View.inflate(getActivity(),
                R.layout.custom_created_playlist_row, null);
        TextView playlistNameTextView = (TextView) playlistRowLayout.findViewById(R.id.playlist_name_textview);
        playlistNameTextView.setText(playlist.getName());
        playlistNameTextView.setTextSize(20.0F);
        playlistNameTextView.setTextColor(Color.WHITE);
        ImageView deleteImageView = (ImageView) playlistRowLayout.findViewById(R.id.delete_imageview);
        deleteImageView.setTag(playlist);
        final ImageView editImageView = (ImageView) playlistRowLayout.findViewById(R.id.edit_imageview);
        editImageView.setTag(playlist);
        editImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Playlist playlist = (Playlist) v.getTag();
                showUpdatePlaylistDialog(playlist, playlistRowLayout);
            }
        });
        deleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Playlist playlist = (Playlist) v.getTag();
                showDeletePlaylistDialog(playlist, playlistRowLayout);
            }
        });
        LinearLayout nameLinearLayout = (LinearLayout) playlistRowLayout.findViewById(R.id.name_linearlayout);
        nameLinearLayout.setTag(playlist);
        nameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Playlist playlist = (Playlist) v.getTag();
                // The chosen id is passed to the next screen through a static field, not fragment
                // arguments, so it is set before PlaylistSongFragment is created and shown.
                MainApplication.selectedPlaylistId = playlist.getId();
                PlaylistSongFragment playlistSongFragment = new PlaylistSongFragment();
                ((HomeActivity) getActivity()).showFragment(playlistSongFragment, true,
                        "PlaylistSongFragment");
            }
        });
        playlistLayout.addView(playlistRowLayout);
    }

    /**
     * insertPlayList returns the new playlist's id. Any value above zero counts as success; zero
     * or less closes the dialog and shows the same message used for a name that already exists.
     */
    private void showCreatePlaylistDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.folder_name_edittext);
        final Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                String name = nameEditText.getText().toString();

                // The name is passed exactly as typed, with no trimming, so an empty or padded
                // name goes straight to the database helper.
                int playlistId = PlayerDatabaseUtils.insertPlayList(name, getActivity());

                if (playlistId > 0) {
                    dialog.dismiss();
                    // The new Playlist is added both to the shared list and as a row, keeping the
                    // screen and memory in step without reloading. A later rebuild of this screen
                    // then shows it from the list.
                    List<Playlist> playlists = MainApplication.getPlaylists();
                    Playlist playlist = new Playlist(playlistId, name);
                    playlists.add(playlist);
                    addPlaylistRow(playlist);
                } else {
                    dialog.dismiss();
                    AppUtils.showAlertDialog(getActivity(),
                            getActivity().getResources().getString(R.string.playlist_exists_message));
                }
            }
        });
        dialog.show();
    }

    /**
     * Rename updates the database and this row's label; renamePlayList also renames the shared
     * Playlist object, which the row's tags hold, so later dialogs show the new name.
     */
    private void showUpdatePlaylistDialog(final Playlist playlist,
                                          final LinearLayout playlistRowLayout) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_playlist_folder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView titleTextView = (TextView) dialog.findViewById(R.id.title_textview);
        titleTextView.setText(getResources().getString(R.string.update_playlist));
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.folder_name_edittext);
        // When a playlist is given, the field is filled with its current name and the cursor is
        // placed at the end of the name.
        if (playlist != null) {
            nameEditText.setText(playlist.getName());
            nameEditText.setSelection(playlist.getName().length());
        }
        final Button saveButton = (Button) dialog.findViewById(R.id.save_button);
        saveButton.setText(getResources().getString(R.string.update));
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                String name = nameEditText.getText().toString();
                // The database helper takes the id as a string, so id 7 becomes "7".
                String playlistId = "" + playlist.getId();
                long insertedRowId = PlayerDatabaseUtils.renamePlayList(playlistId, getActivity(), name);

                // The rename result is treated like create: above zero is success, and zero or
                // less shows the playlist-exists message.
                if (insertedRowId > 0) {
                    dialog.dismiss();
                    if (playlistRowLayout != null) {
                        TextView playlistDisplayNameTextview = (TextView) playlistRowLayout.
                                findViewById(R.id.playlist_name_textview);
                        playlistDisplayNameTextview.setText(name);
                    }
                } else {
                    dialog.dismiss();
                    AppUtils.showAlertDialog(getActivity(),
                            getActivity().getResources().getString(R.string.playlist_exists_message));
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletion removes the database row, then this row, then the playlist's songs. The shared
     * playlists list loses the playlist in deletePlayList.
     */
    private void showDeletePlaylistDialog(final Playlist playlist,
                                          final LinearLayout playlistRowLayout) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_option_alert_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView messageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
        // The confirmation text is a format resource whose one argument is the playlist's name.
        String message = getResources().getString(R.string.playlist_delete_message,
                playlist.getName());
        messageTextView.setText(message);
        final Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
        Button noButton = (Button) dialog.findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The id is passed as a string, built the same way as in rename.
                String playlistId = "" + playlist.getId();
                long deletePlaylist = PlayerDatabaseUtils.deletePlayList(playlistId, getActivity());

                // Only a positive result from deletePlayList removes the row from the screen. The
                // songs are then deleted by a separate call, and the shared map and player are
                // touched only when that second call also returns a positive count; otherwise they
                // are left as they are.
                if (deletePlaylist > 0) {
                    dialog.dismiss();
                    //Remove row layout
                    playlistLayout.removeView(playlistRowLayout);
                    //delete playlist songs
                    if (PlayerDatabaseUtils.deletePlayListSongs(playlistId, getActivity()) > 0) {
                        Map<Integer, List<Song>> playlistSongsMap = MainApplication.getPlaylistSongsMap();
                        if (playlistSongsMap != null) {
                            // The song list is read before the map entry is removed so it can
                            // still be compared with the playing list afterwards.
                            List<Song> currentPlaylistSongList = playlistSongsMap.get(playlist.getId());
                            playlistSongsMap.remove(playlist.getId());
                            // the deleted playlist is the one currently playing
                            if (currentPlaylistSongList != null
                                    && currentPlaylistSongList == MainApplication.songList) {
                                // The check uses reference equality, so playback stops only when
                                // this exact list object is MainApplication.songList; a different
                                // list holding the same songs does not match. The steps then run
                                // in order: the removed flag is set, HomeActivity refreshes and
                                // clears the song info, and MusicService is stopped.
                                MainApplication.songListRemoved = true;
                                HomeActivity.refreshAll();
                                HomeActivity.resetSongInfo();
                                getActivity().stopService(new Intent(getActivity(), MusicService.class));
                            }
                        }
                    }

                }
            }
        });
    }
}
