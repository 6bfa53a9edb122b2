/*
 * Runs the now-playing screen. It paints the chosen skin, wires the playback, equalizer, favorite,
 * shuffle and add-to-playlist buttons, and shows the title, artist and album, album art and a seek
 * bar. Player state is shared through static fields of MainApplication (songList,
 * currentSongIndex, isPaused, isShuffle, progressHandler) and through static view references kept
 * here, so other components can call refreshPlayer and updatePlayPauseButtons without an instance.
 * setupViews must run before updateUI, because updateUI writes into the views it finds. Progress
 * comes in as Messages on the Handler stored in MainApplication.progressHandler, and seeks go back
 * out through MusicService.seekToProgress.
 */
package mp3player.music.audioplayer.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.player.model.Playlist;
import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.playback.PlayerControls;
import mp3player.music.audioplayer.player.service.MusicService;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

public class AudioPlayerActivity extends Activity implements View.OnClickListener 
{
    /**
     * Instance buttons, used only from setupViews and onClick.
     */
    private Button backButton, nextButton, equalizerButton, addPlaylistButton, shuffleButton;
    /**
     * Static so the static update methods can change them. They hold the views of the most
     * recently created instance.
     */
    private static Button playButton, pauseButton, favoriteButton;
    private Dialog playlistDialog;
    /**
     * Read once when the instance is constructed, then applied to the four text views in
     * setupViews.
     */
    private Typeface typeface = AppUtils.getTypeface();
    /**
     * Application context set in onCreate. The static methods and the click listeners use it for
     * resources, preferences, database calls and the service check.
     */
    private static Context appContext;
    /**
     * Area behind the song title that shows the album art, or the skin image when there is no art.
     */
    private static RelativeLayout songImageLayout;
 
    /**
     * Static for the same reason as the buttons: updateUI is static and writes to them.
     */
    private static TextView songNameTextView = null, artistTextView = null, currentDurationTextView = null, totalDurationTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, since every findViewById there would otherwise
        // find nothing.
        setContentView(R.layout.activity_audio_player);
        // Assigned before setupViews so that any code reading appContext during setup sees it.
        appContext = getApplicationContext();
        setupViews();
    }

    private void setupViews()
    {
        AppUtils.adjustRefCount(true);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.audio_player_relativelayout);
        // The background name picks a skin. "skin_6" means a user image stored as Base64; any
        // other name is looked up as a drawable resource of that name.
        String imageName = AppUtils.getBackground(getApplicationContext());
        
        if (imageName.equalsIgnoreCase("skin_6"))
        {
            String backgroundBase64 = AppUtils.getBackgroundBase64(getApplicationContext());
            if (backgroundBase64 != null)
            {
                // The stored string is decoded with Base64.DEFAULT, and the resulting bytes are
                // decoded as an image with BitmapFactory.
                byte[] decodedBytes = Base64.decode(backgroundBase64, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), decodedBitmap);
             
                // setBackground exists only from API 16 (Jelly Bean); older versions use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
                {
                    relativeLayout.setBackground(drawable);
                } 
                else 
                {
                    relativeLayout.setBackgroundDrawable(drawable);
                }
            } 
            else
            {
                // No stored custom image, so the first built-in skin is used instead.
                relativeLayout.setBackgroundResource(R.drawable.skin_1);
            }
        } 
        else
        {
            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // leaves the layout with no background.
            int imageResource = getResources().getIdentifier(imageName, "drawable", getPackageName());
            relativeLayout.setBackgroundResource(imageResource);
        }

        backButton = (Button)findViewById(R.id.player_back_button);
        pauseButton = (Button)findViewById(R.id.player_pause_button);
        nextButton = (Button)findViewById(R.id.player_next_button);
        playButton = (Button)findViewById(R.id.player_play_button);
        equalizerButton = (Button)findViewById(R.id.equalizer_button);
        
        // The equalizer button is shown only when none of the isEmulator checks match.
        if (!isEmulator())
        {
            equalizerButton.setVisibility(View.VISIBLE);
        }
        else
        {
            equalizerButton.setVisibility(View.GONE);
        }
        
        favoriteButton = (Button)findViewById(R.id.favorite_button);
        addPlaylistButton = (Button)findViewById(R.id.add_playlist_button);
        shuffleButton = (Button)findViewById(R.id.shuffle_button);
        // The shuffle icon starts out matching the global flag; onClick later flips the flag and
        // the icon together.
        if (MainApplication.isShuffle)
        {
            shuffleButton.setBackgroundResource(R.drawable.shuffle_on);
        }
        else
        {
            shuffleButton.setBackgroundResource(R.drawable.shuffle_off);
        }
        // All eight buttons share this activity's onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        addPlaylistButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);

        // A current index of -1 means no song has been chosen yet, so the first song is treated as
        // current, as it is for an index past the end of the list (updateUI does the same). The
        // favorite image is filled only when that song is in the favorites list.
        if (MainApplication.songList != null && MainApplication.songList.size() > 0)
        {
            if (MainApplication.currentSongIndex == -1 || MainApplication.currentSongIndex >= MainApplication.songList.size())
            {
                MainApplication.currentSongIndex = 0;
            }
            Song selectedSong = MainApplication.songList.get(MainApplication.currentSongIndex);
            if (selectedSong != null)
            {
                // List.contains compares with equals, so whether the song is found depends on how
                // Song defines equality.
                List<Song> favoriteSongs = MainApplication.getFavoriteSongs();
                if (favoriteSongs != null && favoriteSongs.size() > 0)
                {
                    if (favoriteSongs.contains(selectedSong))
                    {
                        // Only the filled state is set here, so a non-favorite keeps the layout's
                        // default icon. updateUI sets both states.
                        favoriteButton.setBackgroundResource(R.drawable.favorite_white_fill);
                    }
                }
            }
        }

        songNameTextView = (TextView)findViewById(R.id.player_song_name_textview);
        songNameTextView.setTypeface(typeface);
        songImageLayout = (RelativeLayout)findViewById(R.id.song_image_relativelayout);
        artistTextView = (TextView)findViewById(R.id.player_artist_textview);
        artistTextView.setTypeface(typeface);
        // A TextView's marquee only scrolls while the view is selected, so this lets long names
        // scroll.
        songNameTextView.setSelected(true);
        artistTextView.setSelected(true);
        
        // Final so the Handler and the listener below can capture it.
        final SeekBar seekBar = (SeekBar) findViewById(R.id.player_song_progressbar);
        
        currentDurationTextView = (TextView) findViewById(R.id.player_song_current_duration_textview);
        currentDurationTextView.setTypeface(typeface);
        totalDurationTextView = (TextView) findViewById(R.id.player_song_total_duration_textview);
        totalDurationTextView.setTypeface(typeface);
        
        // Created here on the main thread, so messages are handled on the UI looper. Each setup
        // replaces the handler, so only the newest screen's views get progress updates.
        MainApplication.progressHandler = new Handler() 
        {
            @Override
            public void handleMessage(android.os.Message msg) 
            {
                // The payload is an Integer[] of three values: [0] the current position and [1]
                // the total duration, both formatted by AppUtils.formatTime, and [2] the seek bar
                // position.
                Integer[] progress = (Integer[]) msg.obj;
                currentDurationTextView.setText(AppUtils.formatTime(progress[0]));
                totalDurationTextView.setText(AppUtils.formatTime(progress[1]));
                seekBar.setProgress(progress[2]);
            }
        };
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) 
            {
                // Seeking happens only when the finger is lifted; the two empty callbacks below do
                // nothing while the user drags.
                MusicService.seekToProgress(seekBar.getProgress(), seekBar);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) 
            {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
            {
                
            }
        });
    }

    /**
     * Static entry point for other components. It redraws the song info and then the play/pause
     * buttons from the shared static state.
     */
    public static void refreshPlayer()
    {
        updateUI();
        updatePlayPauseButtons();
    }

    /**
     * Returns true as soon as any one of these Build field checks matches an emulator-like value.
     */
    private static boolean isEmulator() 
    {
        return  Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.startsWith("unknown")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || "google_sdk".equals(Build.PRODUCT);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        AppUtils.logVerbose("onResume Called");

        // Song info is redrawn only while MusicService is running, but the play/pause buttons are
        // set from MainApplication.isPaused in either case.
        if (AppUtils.isServiceRunning(MusicService.class.getName(), appContext))
        {
            updateUI();
        }
        
        updatePlayPauseButtons();
    }
    
    public static void updatePlayPauseButtons()
    {
        // The buttons are null until the activity has been created; the service calls this anyway.
        if (pauseButton == null || playButton == null)
            return;
        // Exactly one of the two buttons is visible: play while paused, pause while playing.
        if (MainApplication.isPaused)
        {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        else
        {
            if (pauseButton != null && playButton != null)
            {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the current song's title, artist and album, its album art (or the skin image as a
     * fallback), and whether it is a favorite. Any exception is caught and logged, so a call made
     * before setupViews, when the views are still null, changes nothing on screen.
     */
    private static void updateUI()
    {
        try 
        {
            if (MainApplication.songList == null)
            {
                // Loads the song list lazily from AppUtils.getSelectedList when none is held in
                // memory.
                MainApplication.songList = AppUtils.getSelectedList(appContext);
            }
            if (MainApplication.songList != null)
            {
                // -1 and an index past the end both fall back to 0. For example, with 3 songs and
                // an index of 5, song 0 is shown. With an empty list, get(0) throws, and the catch
                // below logs it.
                if (MainApplication.currentSongIndex == -1)
                {
                    MainApplication.currentSongIndex = 0;
                }
                if (MainApplication.currentSongIndex >= MainApplication.songList.size())
                {
                    MainApplication.currentSongIndex = 0;
                }
                Song selectedSong = MainApplication.songList.get(MainApplication.currentSongIndex);
                if (selectedSong != null)
                {
                    String songName = selectedSong.getTitle();
                    String artistName = selectedSong.getArtist();
                    String albumName = selectedSong.getAlbum();
                    songNameTextView.setText(songName);
                    // Artist and album are joined with " - ", for example "Artist - Album".
                    artistTextView.setText(artistName + " - " + albumName);
                    int albumId = selectedSong.getAlbumId();
                    // When this returns null, the same skin image as the page background is shown
                    // in the album area.
                    Bitmap bitmapAlbumArt = AppUtils.getAlbumArtWithFallback(appContext, albumId);

                    // The two branches below set the same images and differ only in which
                    // background setter they call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        if (bitmapAlbumArt != null)
                        {
                            BitmapDrawable albumArtDrawable = new BitmapDrawable(appContext.getResources(), bitmapAlbumArt);
                            songImageLayout.setBackground(albumArtDrawable);
                        }
                        else
                        {
                            String imageName = AppUtils.getBackground(appContext);
                            if (imageName.equalsIgnoreCase("skin_6"))
                            {
                                String backgroundBase64 = AppUtils.getBackgroundBase64(appContext);
                                if (backgroundBase64 != null)
                                {
                                    byte[] decodedBytes = Base64.decode(backgroundBase64, Base64.DEFAULT);
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), decodedBitmap);
     
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
                                    {
                                        songImageLayout.setBackground(drawable);
                                    } 
                                    else 
                                    {
                                        songImageLayout.setBackgroundDrawable(drawable);
                                    }
                                } 
                                else
                                {
                                    songImageLayout.setBackgroundResource(R.drawable.skin_1);
                                }
                            } 
                            else
                            {
                                // As in setupViews, a name with no matching drawable resolves to
                                // 0, which clears the background.
                                int imageResource = appContext.getResources().getIdentifier(imageName, "drawable", appContext.getPackageName());
                                songImageLayout.setBackgroundResource(imageResource);
                            }
                        }
                    }
                    else
                    {
                        if (bitmapAlbumArt != null)
                        {
                            BitmapDrawable albumArtDrawable = new BitmapDrawable(appContext.getResources(), bitmapAlbumArt);
                            songImageLayout.setBackgroundDrawable(albumArtDrawable);
                        }
                        else
                        {
                            String imageName = AppUtils.getBackground(appContext);
                            if (imageName.equalsIgnoreCase("skin_6"))
                            {
                                String backgroundBase64 = AppUtils.getBackgroundBase64(appContext);
                                if (backgroundBase64 != null)
                                {
                                    byte[] decodedBytes = Base64.decode(backgroundBase64, Base64.DEFAULT);
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), decodedBitmap);
     
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
                                    {
                                        songImageLayout.setBackground(drawable);
                                    } 
                                    else 
                                    {
                                        songImageLayout.setBackgroundDrawable(drawable);
                                    }
                                } 
                                else
                                {
                                    songImageLayout.setBackgroundResource(R.drawable.skin_1);
                                }
                            } 
                            else
                            {
                                int imageResource = appContext.getResources().getIdentifier(imageName, "drawable", appContext.getPackageName());
                                songImageLayout.setBackgroundResource(imageResource);
                            }
                        }
                    }
                    
                    // Both icon states are set here, because the button may still show the state
                    // of the previous song.
                    List<Song> favoriteSongs = MainApplication.getFavoriteSongs();
                    if (favoriteSongs != null && favoriteSongs.size() > 0)
                    {
                        if (favoriteSongs.contains(selectedSong))
                        {
                            favoriteButton.setBackgroundResource(R.drawable.favorite_white_fill);
                        }
                        else
                        {
                            favoriteButton.setBackgroundResource(R.drawable.favorite_white);
                        }
                    }
                    else
                    {
                        favoriteButton.setBackgroundResource(R.drawable.favorite_white);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Only the message is logged; the views keep whatever they showed before the failure.
            AppUtils.logVerbose("AudioPlayerActivity.updateUI.Exception : " + ex.getMessage());
        }
    }

    @Override
    public void onClick(View view) 
    {
        switch (view.getId()) 
        {
        case R.id.player_back_button:
            PlayerControls.previous(appContext);
            break;

        case R.id.player_pause_button:
            // The reason is recorded before the pause command, so the service can tell a user
            // pause apart from other pauses.
            MusicService.pauseReason = MusicService.PauseReason.PAUSE_BY_USER;
            PlayerControls.pause(appContext);
            break;

        case R.id.player_next_button:
            PlayerControls.next(appContext);
            break;

        case R.id.player_play_button:
            PlayerControls.play(appContext);
            break;
            
        case R.id.equalizer_button:
            // Opens the equalizer screen on top of this one; the player keeps its state in
            // MainApplication.
            Intent intent = new Intent(AudioPlayerActivity.this, EqualizerActivity.class);
            startActivity(intent);
            break;
            
        case R.id.favorite_button:
            // This button only adds favorites; nothing here removes one. The index fallback
            // matches the one in setupViews.
            if (MainApplication.songList != null && MainApplication.songList.size() > 0)
            {
                if (MainApplication.currentSongIndex == -1 || MainApplication.currentSongIndex >= MainApplication.songList.size())
                {
                    MainApplication.currentSongIndex = 0;
                }
                Song selectedSong = MainApplication.songList.get(MainApplication.currentSongIndex);
                if (selectedSong != null)
                {
                    // A positive result means a new row was inserted; any other result is reported
                    // as the song already being a favorite.
                    long songId = PlayerDatabaseUtils.insertFavoriteSong(selectedSong.getId(), appContext);
                    if (songId > 0)
                    {
                        Toast.makeText(AudioPlayerActivity.this, getResources().getString(R.string.add_favorite_successfully), Toast.LENGTH_LONG).show();
                        favoriteButton.setBackgroundResource(R.drawable.favorite_white_fill);
                    }
                    else
                    {
                        Toast.makeText(AudioPlayerActivity.this, getResources().getString(R.string.song_exists_favorite), Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            
        case R.id.add_playlist_button:
            showAddToPlaylistDialog();
            break;
            
        case R.id.shuffle_button:
            // Flips the global shuffle flag that the playback code reads, and updates the icon and
            // toast to match.
            if (MainApplication.isShuffle)
            {
                MainApplication.isShuffle = false;
                Toast.makeText(AudioPlayerActivity.this, getResources().getString(R.string.shuffle_off), Toast.LENGTH_LONG).show();
                shuffleButton.setBackgroundResource(R.drawable.shuffle_off);
            }
            else
            {
                MainApplication.isShuffle = true;
                Toast.makeText(AudioPlayerActivity.this, getResources().getString(R.string.shuffle_on), Toast.LENGTH_LONG).show();
                shuffleButton.setBackgroundResource(R.drawable.shuffle_on);
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        AppUtils.logVerbose("onPause Called");
    }

    /**
     * Builds a new dialog on every call. The "create playlist" row comes first, then one row per
     * playlist in MainApplication's order, skipping null entries.
     */
    private void showAddToPlaylistDialog()
    {
        playlistDialog = new Dialog(AudioPlayerActivity.this);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.custom_add_to_playlist_dialog);
        // A transparent window background lets the dialog layout's own shape show through.
        playlistDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touching outside does not close the dialog; the close row below does.
        playlistDialog.setCanceledOnTouchOutside(false);
        playlistDialog.show();
        
        LinearLayout closeLinearLayout = (LinearLayout) playlistDialog.findViewById(R.id.close_linearlayout);
        closeLinearLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                playlistDialog.dismiss();
            }
        });
        
        String createPlaylist = getResources().getString(R.string.create_playlist);
        LinearLayout playlistLinearLayout = (LinearLayout) playlistDialog.findViewById(R.id.add_playlist_linearlayout);
        
        // The -1 id is what the row listeners check to tell the create row apart from real
        // playlists.
        addPlaylistRow(createPlaylist, -1, playlistLinearLayout);
        
        List<Playlist> playlists = MainApplication.getPlaylists();
        if (playlists != null && playlists.size() > 0)
        {
            for (int i = 0; i< playlists.size(); i++)
            {
                Playlist playlist = playlists.get(i);
                if (playlist != null)
                {
                    addPlaylistRow(playlist.getName(), playlist.getId(), playlistLinearLayout);
                }
            }
        }
    }
    
    /**
     * Inflates one dialog row and adds it to the list. A row with id -1 shows the name field and
     * create icon; any other row shows the playlist name, and tapping it adds the current song to
     * that playlist.
     */
    private void addPlaylistRow(String name, final long id, LinearLayout playlistLinearLayout) 
    {
        final RelativeLayout layout = (RelativeLayout)View.inflate(this, R.layout.custom_created_playlist_dialog_row, null);
        
        final TextView textView = (TextView)layout.findViewById(R.id.playlist_name_textview);
        textView.setText(name);
        // setTextSize with a single float uses scaled pixels (sp).
        textView.setTextSize(20);
        // The id is stored as a boxed Long, which the row click listener reads back with a (Long)
        // cast.
        textView.setTag(id);

        final EditText playlistNameEditText = (EditText) layout.findViewById(R.id.folder_name_edittext);
        
        final ImageView iconImageView = (ImageView) layout.findViewById(R.id.icon_imageview);

        // id -1 marks the "create playlist" row
        if (id == -1)
        {
            iconImageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            playlistNameEditText.setVisibility(View.VISIBLE);
        }
        else
        {
            iconImageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            playlistNameEditText.setVisibility(View.GONE);
        }

        // The listener is set on every row, but the icon is visible only in the create row, so
        // only that row can fire it.
        iconImageView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // The trimmed name is passed on as is; this code does not check for an empty name.
                final String playlistName = playlistNameEditText.getText().toString().trim();
                // A positive row id means the playlist was created. Any other result is shown as
                // the playlist already existing.
                int rowId = PlayerDatabaseUtils.insertPlayList(playlistName, appContext);
                if (rowId > 0)
                {
                    List<Playlist> playlists = MainApplication.getPlaylists();
                    if (playlists == null)
                    {
                        playlists = new ArrayList<Playlist>();
                    }
                    // The new playlist is also added to the in-memory list, so the next dialog
                    // lists it without reloading.
                    playlists.add(new Playlist(rowId, playlistName));
                    MainApplication.setPlaylists(playlists);
                    // The current song is then added straight into the new playlist, using the
                    // same index fallback to 0 as elsewhere.
                    if (MainApplication.currentSongIndex == -1 || MainApplication.currentSongIndex >= MainApplication.songList.size())
                    {
                        MainApplication.currentSongIndex = 0;
                    }
                    if (MainApplication.songList.size() > 0)
                    {
                        Song selectedSong = MainApplication.songList.get(MainApplication.currentSongIndex);
                        
                        if (selectedSong != null)
                        {
                            // The playlist id is passed as a string built from the new row id.
                            long songId = PlayerDatabaseUtils.insertPlayListSong(selectedSong.getId(), "" + rowId, appContext);
                            // If the song insert does not return a positive id, the dialog stays
                            // open and no message is shown.
                            if (songId > 0)
                            {
                                playlistDialog.dismiss();
                                showAlertDialog(getResources().getString(R.string.song_added_message));
                            }
                        }
                    }
                }
                else
                {
                    showAlertDialog(getResources().getString(R.string.playlist_exists_message));
                }
            }
        });

        // Tapping a row's body adds the current song to that row's playlist. The create row's tag
        // is -1, so a tap there does nothing.
        layout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                TextView textView = (TextView) layout.findViewById(R.id.playlist_name_textview);
                // Reads the playlist id back from the tag set in addPlaylistRow.
                long tagValue = (Long)textView.getTag();
                if (tagValue != -1)
                {
                    if (MainApplication.currentSongIndex == -1)
                    {
                        MainApplication.currentSongIndex = 0;
                    }
                    if (MainApplication.currentSongIndex >= MainApplication.songList.size())
                    {
                        MainApplication.currentSongIndex = 0;
                    }
                    if (MainApplication.songList.size() > 0)
                    {
                        Song selectedSong = MainApplication.songList.get(MainApplication.currentSongIndex);
                        if (selectedSong != null)
                        {
                            long songId = PlayerDatabaseUtils.insertPlayListSong(selectedSong.getId(), tagValue+"", appContext);
                            // A result of 0 is reported as the song already being in the playlist;
                            // every other result is reported as added. Both cases close the
                            // chooser first.
                            if (songId == 0)
                            {
                                playlistDialog.dismiss();
                                showAlertDialog(getResources().getString(R.string.song_exists_message));
                            }
                            else
                            {
                                playlistDialog.dismiss();
                                showAlertDialog(getResources().getString(R.string.song_added_message));
                            }
                        }
                    }
                }
            }
        });
        
        playlistLinearLayout.addView(layout);
    }

    /**
     * Shows a message in a one-button dialog. Touching outside does not close it; OK dismisses it.
     */
    private void showAlertDialog(String message) 
    {
        final Dialog dialog = new Dialog(AudioPlayerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        TextView notifyMessageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        notifyMessageTextView.setText(message);
        
        okButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                dialog.dismiss();
            }
        });
       
        dialog.show();
    }
}
