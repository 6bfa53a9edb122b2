/*
 * Backs up the player's SQLite database to a Dropbox app folder and restores it from there,
 * optionally with the song files as well, on a screen styled with the chosen skin and a banner ad.
 * onCreate builds a Dropbox session from access tokens kept in private preferences. A backup or
 * restore click runs its task at once when tokens exist; otherwise it sets a pending flag and
 * starts authentication, and onResume finishes the login, saves the tokens and runs the pending
 * job. Backup with songs runs BackupTask, which zips every known song into a folder on external
 * storage and then starts UploadTask; without songs, UploadTask runs alone. RestoreTask downloads
 * the database, and with songs also the zip, which it then unpacks into that folder. The tasks
 * share one progress dialog field and the backupWithSong flag.
 */
package mp3player.music.audioplayer.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;
import com.dropbox.client2.exception.DropboxException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import mp3player.music.audioplayer.player.model.Song;
import mp3player.music.audioplayer.player.utils.AppUtils;
import mp3player.music.audioplayer.player.utils.PlayerDatabaseUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DropboxActivity extends Activity implements View.OnClickListener {

    /**
     * True once tokens were loaded from preferences or authentication finished in onResume;
     * onClick then starts tasks directly instead of sending the user to the Dropbox login.
     */
    private boolean authenticated = false;
    /**
     * Set by a backup or restore click while not authenticated, then read and cleared in onResume
     * after the login returns, so the clicked job runs once authentication succeeds. If both flags
     * were set, onResume runs only the backup, because it checks backupPending first.
     */
    private boolean backupPending = false;
    private boolean restorePending = false;
    /**
     * Filled by collectSongPaths and read by zipSongFiles, both on BackupTask's background thread.
     * It is cleared on each collection, so a second backup does not repeat earlier paths.
     */
    private ArrayList<String> songPaths = new ArrayList<String>();
    /**
     * Shared by all three tasks, and null means no dialog is up. BackupTask opens it and leaves it
     * for UploadTask to dismiss, which is why UploadTask opens one only when songs are not
     * included.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Name of the song archive, used both for the staging file in the external songs folder and
     * for the file in the Dropbox backup folder.
     */
    private String zipFileName = "music_player_files.zip";
    /**
     * Mirrors the switch and decides which tasks run: true means songs are zipped and uploaded on
     * backup, and downloaded and unpacked on restore.
     */
    private boolean backupWithSong = false;
    private DropboxAPI<AndroidAuthSession> dropboxApi;


    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);

        // A skin name of skin_6 means a user image stored as Base64; every other name is treated
        // as a drawable resource name and looked up with getIdentifier.
        String background = AppUtils.getBackground(getApplicationContext());
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        if (background.equalsIgnoreCase("skin_6")) {
            String encodedImage = AppUtils.getBackgroundBase64(getApplicationContext());
            // With no stored image, the layout falls back to the skin_1 drawable.
            if (encodedImage != null) {
                byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), decodedBitmap);
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable, hence the suppression on this method.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayout.setBackground(backgroundDrawable);
                } else {
                    mainLayout.setBackgroundDrawable(backgroundDrawable);
                }
            } else {
                mainLayout.setBackgroundResource(R.drawable.skin_1);
            }
        } else {
            mainLayout.setBackgroundResource(getResources().getIdentifier(background, "drawable",
                    getPackageName()));
        }

        LinearLayout backup_linearlayout = (LinearLayout) findViewById(R.id.backup_linearlayout);
        backup_linearlayout.setOnClickListener(this);

        LinearLayout restore_linearlayout = (LinearLayout) findViewById(R.id.restore_linearlayout);
        restore_linearlayout.setOnClickListener(this);

        LinearLayout drive_backup_linearlayout = (LinearLayout) findViewById(R.id.drive_backup_linearlayout);
        drive_backup_linearlayout.setOnClickListener(this);

        LinearLayout drive_restore_linearlayout = (LinearLayout) findViewById(R.id.drive_restore_linearlayout);
        drive_restore_linearlayout.setOnClickListener(this);

        // We create a new AuthSession so that we can use the Dropbox API.
        AndroidAuthSession session = createDropboxSession();
        // The session may already carry stored tokens; in that case createDropboxSession has also
        // set authenticated, which onClick reads.
        dropboxApi = new DropboxAPI<AndroidAuthSession>(session);

        Switch backup_with_song_switch = (Switch) findViewById(R.id.backup_with_song_switch);
        backup_with_song_switch.setSwitchTextAppearance(this, R.style.SwitchTextAppearance);
        // The switch starts from the saved preference, and each change updates the field at once,
        // so later clicks and tasks use the new mode.
        backupWithSong = AppUtils.isBackupWithSong(getApplicationContext());
        backup_with_song_switch.setChecked(backupWithSong);
        backup_with_song_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                backupWithSong = isChecked;
                AppUtils.savePreference("backup_with_song", isChecked,
                        getApplicationContext());
            }
        });

        LinearLayout menu_icon_linearlayout = (LinearLayout) findViewById(R.id.menu_icon_linearlayout);
        menu_icon_linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadAd();
    }

    /**
     * Method used to load an Ad into the Ad View
     */
    private void loadAd() {
        // Initializes the ads SDK with the id from resources before the banner is requested.
        MobileAds.initialize(this, getResources().getString(R.string.interstitial_key));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();

        final AdView adView = (AdView) findViewById(R.id.ad_view);
        adView.loadAd(adRequest);
        // The banner is shown once an ad loads and removed from the layout when loading fails.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private AndroidAuthSession createDropboxSession() {

        // App key and secret we were given for accessing the API
        com.dropbox.client2.session.AppKeyPair appKeys = new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

        // We create a new AuthSession so that we can use the Dropbox API.
        AndroidAuthSession session;

        // Load Dropbox session tokens if they are already known
        SharedPreferences prefs = getSharedPreferences("dropbox_prefs", MODE_PRIVATE);

        String key = "YOUR_DROPBOX_APP_KEY";
        String secret = "YOUR_DROPBOX_APP_SECRET";
        String storedKeys[] = {prefs.getString(key, null), prefs.getString(secret, null)};

        // Tokens are read from the same two preference keys that onResume writes after
        // authentication. Only when both are present is the session built with them and marked
        // authenticated; otherwise it has no tokens, and the first backup or restore starts the
        // login.
        if (storedKeys[0] != null && storedKeys[1] != null) {
            com.dropbox.client2.session.AccessTokenPair accessToken = new com.dropbox.client2.session.AccessTokenPair(storedKeys[0], storedKeys[1]);
            // APP_FOLDER access limits the session to this app's own Dropbox folder, which holds
            // the backup paths used below.
            session = new AndroidAuthSession(appKeys, Session.AccessType.APP_FOLDER, accessToken);
            authenticated = true;
        } else {
            // Brand new app setup, no session tokens.
            session = new AndroidAuthSession(appKeys, Session.AccessType.APP_FOLDER);
        }
        return session;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the Dropbox login started in onClick;
        // finishAuthentication is attempted only when the session reports a successful login.
        AndroidAuthSession session = dropboxApi.getSession();
        if (session.authenticationSuccessful()) {
            try {
                // Must complete before getAccessTokenPair, which supplies the tokens saved below
                // for the next onCreate.
                session.finishAuthentication();

                // The session tokens are stored under the app key and secret
                TokenPair tokens = session.getAccessTokenPair();
                SharedPreferences prefs = getSharedPreferences("dropbox_prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("YOUR_DROPBOX_APP_KEY", tokens.key);
                editor.putString("YOUR_DROPBOX_APP_SECRET", tokens.secret);
                // commit writes synchronously, so the tokens are stored before any task starts.
                editor.commit();

                authenticated = true;
                // Resumes the click that started authentication, choosing the same task that
                // onClick would have chosen.
                if (backupPending) {
                    backupPending = false;

                    if (backupWithSong) {
                        new BackupTask().execute();
                    } else {
                        new UploadTask().execute();
                    }
                }
                else if (restorePending) {
                    restorePending = false;
                    new RestoreTask().execute();
                }
            } catch (IllegalStateException e) {
                Toast.makeText(this, "Error during Dropbox authentication", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup_linearlayout:
                // The flag is set first and cleared only when the task can start now; otherwise it
                // survives until onResume picks it up after login.
                backupPending = true;
                if (authenticated) {
                    backupPending = false;

                    if (backupWithSong) {
                        new BackupTask().execute();
                    } else {
                        new UploadTask().execute();
                    }
                } else {
                    // Not yet authenticated: the pending backup runs in onResume
                    dropboxApi.getSession().startAuthentication(this);
                }
                break;
            // Restore follows the same pending-flag pattern as backup.
            case R.id.restore_linearlayout:
                restorePending = true;
                if (authenticated) {
                    restorePending = false;
                    new RestoreTask().execute();
                } else {
                    // Not yet authenticated: the pending restore runs in onResume
                    dropboxApi.getSession().startAuthentication(this);
                }
                break;
        }
    }

    /**
     * Uploads the database file, and with songs also the staged zip, overwriting the copies in the
     * Dropbox backup folder. The result is true only when every upload call completed without an
     * exception.
     */
    public class UploadTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!backupWithSong && progressDialog == null) {
                progressDialog = new LoadingDialog(DropboxActivity.this);
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            // The database lives in the player's files directory. Its length is passed along with
            // the stream because putFileOverwrite takes the content length as an argument.
            String dbFile_backup_path = PlayerDatabaseUtils.getFilesDirPath(getApplicationContext()) +
                    "/AudioPlayer.Sqlite";
            File db_file = new File(dbFile_backup_path);
            try {
                FileInputStream inputStream = new FileInputStream(db_file);
                if (inputStream != null) {
                    // The remote path concatenates to /FreeMusicPlayBackup//AudioPlayer.Sqlite;
                    // RestoreTask builds the identical string, so both refer to the same file.
                    DropboxAPI.Entry response = dropboxApi.putFileOverwrite(
                            "/FreeMusicPlayBackup/" + "/AudioPlayer.Sqlite", inputStream,
                            db_file.length(), null);
                    inputStream.close();
                    if (response != null) {
                        AppUtils.logVerbose("File Name : " + response.fileName());
                    }
                }

                if (backupWithSong) {
                    File music_zip_file = getBackupFile(zipFileName);
                    // Without the songs folder no zip was written, so the backup has failed.
                    if (music_zip_file == null) {
                        return false;
                    }
                    // If BackupTask wrote no zip because no songs were found, this open throws
                    // FileNotFoundException, which the IOException handler turns into a failed
                    // result.
                    FileInputStream zipInputstream = new FileInputStream(music_zip_file);
                    if (zipInputstream != null) {
                        DropboxAPI.Entry response = dropboxApi.putFileOverwrite(
                                "/FreeMusicPlayBackup/" + "/" + zipFileName, zipInputstream,
                                music_zip_file.length(), null);
                        zipInputstream.close();
                        if (response != null) {
                            AppUtils.logVerbose("File Name : " + response.fileName());
                        }
                    }
                }

                return true;
            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.logVerbose("IOException in DropBox Upload : " + e.getMessage());
            } catch (DropboxException e) {
                e.printStackTrace();
                AppUtils.logVerbose("DropboxException in DropBox Upload : " + e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Cleanup runs only on success; after a failure the staged zip stays in the songs
            // folder.
            if (result) {
                if (backupWithSong) {
                    // Uses the same songs folder path that getBackupFile builds.
                    File songsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "FreeMusicPlayerSongs");
                    if (songsDir.exists()) {
                        if (songsDir.isDirectory()) {
                            String[] list_children = songsDir.list();
                            for (int i = 0; i < list_children.length; i++) {
                                if (list_children[i].equals(zipFileName)) {
                                    new File(songsDir, list_children[i]).delete();
                                }
                            }
                        }
                        // Removes the staged zip after a successful upload, and the songs folder
                        // with it when nothing else is there. Songs a restore put in the folder
                        // stay, and the folder with them.
                        boolean del = songsDir.delete();
                        AppUtils.logVerbose("Dir Deleted : " + del);
                    }
                }

                showMessage(getString(R.string.file_upload_success_message));
            } else {
                showMessage(getString(R.string.file_upload_failed_message));
            }
        }
    }

    /**
     * Replaces the local database from the Dropbox backup, and with songs also restores the song
     * files into the songs folder, then reports the outcome in a dialog.
     */
    public class RestoreTask extends AsyncTask<Void, long[], Boolean> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(DropboxActivity.this);
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            // The mode follows the switch at restore time, not at backup time, so restoring with
            // songs expects a zip in the backup folder.
            if (backupWithSong) {
                // Get free SD Card space
                Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                if (isSDPresent) {
                    AppUtils.logVerbose("SDCard Present");
                } else {
                    AppUtils.logVerbose("SDCard Not Present");
                }

                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath());
                // The first factor is widened to long, so the product is a long and large cards do
                // not overflow int. For example, 1,000,000 blocks × 4096 bytes gives 4,096,000,000
                // bytes.
                long bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
                AppUtils.logVerbose("Available Bytes : " + bytesAvailable);

                // Get DropBox Files size
                long totalSize = 0;
                try {
                    // Lists up to 1000 entries of the backup folder and sums their sizes; if the
                    // listing throws, totalSize stays 0 and the space check below passes.
                    DropboxAPI.Entry existingEntries = dropboxApi.metadata("/FreeMusicPlayBackup/", 1000, null, true, null);
                    for (DropboxAPI.Entry e : existingEntries.contents) {
                        AppUtils.logVerbose("Entry File : " + e.bytes);
                        totalSize += e.bytes;
                    }
                } catch (DropboxException e) {
                    e.printStackTrace();
                }

                // DropBox Files Size < Available SDCard Size
                if (totalSize < bytesAvailable) {
                    // Database connections are closed before the file under them is replaced; the
                    // refresh calls below run only after the swap.
                    PlayerDatabaseUtils.closeAll();
                    String dbPath = PlayerDatabaseUtils.getFilesDirPath(getApplicationContext()) +
                            "/AudioPlayer.Sqlite";
                    File dbFile = new File(dbPath);
                    File zipFile = getBackupFile(zipFileName);
                    // Both downloads go to files beside their targets, which they replace only
                    // once both are complete, so a failed restore leaves the local files as they
                    // were.
                    File dbDownload = new File(dbPath + ".download");
                    File zipDownload = getBackupFile(zipFileName + ".download");
                    // Without the songs folder there is nowhere to put the songs.
                    if (zipDownload == null) {
                        return false;
                    }

                    FileOutputStream outputStream = null;
                    FileOutputStream zipOutputStream = null;
                    try {
                        outputStream = new FileOutputStream(dbDownload);
                        zipOutputStream = new FileOutputStream(zipDownload);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                    try {
                        // The two downloads run in order, and an exception in either skips both
                        // renames, so neither target is replaced.
                        AppUtils.logVerbose("The DB File is: " + dropboxApi.getFile(
                                "/FreeMusicPlayBackup/" + "/AudioPlayer.Sqlite", null, outputStream, null).getMetadata().rev);

                        AppUtils.logVerbose("The Music File is: " + dropboxApi.getFile(
                                "/FreeMusicPlayBackup/" + "/" + zipFileName, null, zipOutputStream, null).getMetadata().rev);
                        // Both streams are closed before renaming, so each renamed file holds
                        // every byte written to it.
                        outputStream.close();
                        zipOutputStream.close();
                        dbDownload.renameTo(dbFile);
                        zipDownload.renameTo(zipFile);

                        //Refresh CP
                        MainApplication.refreshSongs(getApplicationContext());
                        MainApplication.refreshPlaylists(getApplicationContext());
                        MainApplication.refreshAlbums(getApplicationContext());
                        MainApplication.refreshArtists(getApplicationContext());

                        // Extraction opens the zip under its final name, so it must run after the
                        // rename.
                        unzipBackup();

                        return true;
                    } catch (DropboxException e) {
                        AppUtils.logVerbose("DropboxException : " + e.getMessage());
                        e.printStackTrace();
                    } catch (IOException e) {
                        AppUtils.logVerbose("IOException : " + e.getMessage());
                    }
                }
            } else {
                // Without songs only the database is downloaded, and no free-space check is made.
                String dbPath = PlayerDatabaseUtils
                        .getFilesDirPath(getApplicationContext()) + "/AudioPlayer.Sqlite";
                File dbFile = new File(dbPath);
                File dbDownload = new File(dbPath + ".download");
                FileOutputStream outputStream = null;
                try {
                    // The download goes to a file beside the database, which replaces it only once
                    // complete, so a failed download leaves the database as it was.
                    outputStream = new FileOutputStream(dbDownload);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    // Connections are closed just before the download, and the new file takes the
                    // database's path only after its stream is closed.
                    PlayerDatabaseUtils.closeAll();

                    AppUtils.logVerbose("The DB File is: " + dropboxApi.getFile(
                            "/FreeMusicPlayBackup/" + "/AudioPlayer.Sqlite", null, outputStream, null).getMetadata().rev);
                    outputStream.close();
                    dbDownload.renameTo(dbFile);

                    //Refresh CP
                    MainApplication.refreshSongs(getApplicationContext());
                    MainApplication.refreshPlaylists(getApplicationContext());
                    MainApplication.refreshAlbums(getApplicationContext());
                    MainApplication.refreshArtists(getApplicationContext());

                    return true;
                } catch (DropboxException e) {
                    AppUtils.logVerbose("DropboxException : " + e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    AppUtils.logVerbose("IOException : " + e.getMessage());
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A failed restore leaves the dialog's failure message and touches no local files
            // here.
            if (result) {
                showMessage(getString(R.string.file_restore_success_message));

                // By now the zip has been unpacked, so only the archive is removed and the
                // extracted songs stay in the folder.
                if (backupWithSong) {
                    File zipFile = getBackupFile(zipFileName);
                    if (zipFile.exists()) {
                        boolean del = zipFile.delete();
                        AppUtils.logVerbose("File Deleted : " + del);
                    }
                }
            } else {
                showMessage(getString(R.string.file_restore_failed_message));
            }
        }
    }

    /** Background task that zips the song files and then starts the upload **/
    public class BackupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(DropboxActivity.this);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            collectSongPaths();

            File file = getBackupFile(zipFileName);
            if (file != null) {
                String fileName = file.getAbsolutePath();

                if (songPaths.size() > 0) {
                    zipSongFiles(fileName);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // UploadTask is started here on the UI thread, as AsyncTask requires, and inherits the
            // dialog that is already open.
            new UploadTask().execute();
        }
    }

    /**
     * Returns a File in the FreeMusicPlayerSongs folder at the root of external storage, creating
     * the folder if needed; the file itself is not created. It returns null only when the folder
     * is missing and mkdirs fails. Example: getBackupFile("music_player_files.zip") gives
     * <external root>/FreeMusicPlayerSongs/music_player_files.zip.
     */
    private File getBackupFile(String fileName) {
        File songsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "FreeMusicPlayerSongs");
        if (!songsDir.exists()) {
            if (!songsDir.mkdirs()) {
                return null;
            }
        }
        File newFile = new File(songsDir.getPath() + File.separator + fileName);

        return newFile;
    }

    /**
     * Copies the path of each non-null song from MainApplication's list. A null or empty list
     * leaves songPaths empty, which makes BackupTask skip zipping.
     */
    private void collectSongPaths() {
        songPaths.clear();
        List<Song> songsList = MainApplication.getAllSongs();
        if (songsList != null && songsList.size() > 0) {
            for (Song item : songsList) {
                if (item != null) {
                    String path = item.getPath();
                    songPaths.add(path);
                }
            }
        }
    }

    /**
     * Writes a zip at the given path holding each collected song as a flat entry; the parameter
     * shadows the field of the same name. Any exception is printed and stops the loop.
     */
    private void zipSongFiles(String zipFileName) {
        try {
            FileOutputStream out = new FileOutputStream(zipFileName);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(out));
            byte data[] = new byte[2048];

            for (int i = 0; i < songPaths.size(); i++) {
                FileInputStream fi = new FileInputStream(songPaths.get(i));
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                // The entry name is the part after the last slash, so folders are dropped:
                // /storage/music/a.mp3 becomes a.mp3, and unzipBackup later writes it straight
                // into the songs folder.
                ZipEntry entry = new ZipEntry(songPaths.get(i).substring(songPaths.get(i).lastIndexOf("/") + 1));
                zipOutputStream.putNextEntry(entry);
                int count;

                // Copies in 2048-byte chunks; count is the number of bytes actually read, so the
                // last partial chunk is written with its true length.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the zip stream writes the archive's central directory and closes the
            // buffered and file streams beneath it.
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with no title, holding the message and an OK button; touches outside do not
     * close it, so the user must press OK.
     */
    private void showMessage(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView alert_message_textview = (TextView) dialog.findViewById(R.id.alert_message_textview);
        Button ok_button = (Button) dialog.findViewById(R.id.ok_button);
        alert_message_textview.setText(message);
        ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Unpacks the staged zip into the songs folder and does nothing if the folder is missing. Any
     * exception is logged and ends extraction, leaving the entries already written.
     */
    private void unzipBackup() {
        try {
            File songsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "FreeMusicPlayerSongs");
            if (!songsDir.exists()) {
                return;
            }

            String location = songsDir.getPath();
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }

            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(getBackupFile(zipFileName)));
            try {
                ZipEntry zipEntry = null;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    File entryFile = new File(location, zipEntry.getName());
                    // Each entry's path is checked after resolving .. and links, and entries that
                    // would land outside the songs folder are skipped.
                    if (!isInsideDirectory(f, entryFile)) {
                        AppUtils.logVerbose("Skipping zip entry outside target folder : " + zipEntry.getName());
                        zipInputStream.closeEntry();
                        continue;
                    }
                    String path = entryFile.getPath();
                    if (zipEntry.isDirectory()) {
                        File unzipFile = new File(path);
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // An existing file of the same name is overwritten, because append is
                        // false.
                        FileOutputStream fileOutputStream = new FileOutputStream(path, false);
                        try {
                            // Copies one byte at a time; read returns -1 at the end of the current
                            // entry, not at the end of the whole archive.
                            for (int c = zipInputStream.read(); c != -1; c = zipInputStream.read()) {
                                fileOutputStream.write(c);
                            }

                            zipInputStream.closeEntry();
                        } finally {
                            fileOutputStream.close();
                        }
                    }
                }
            } finally {
                zipInputStream.close();
            }
        } catch (Exception e) {
            AppUtils.logVerbose("Unzip Exception : " + e.getMessage());
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Appending the separator stops
     * a sibling with a longer name from matching: a base of /sdcard/Songs accepts
     * /sdcard/Songs/a.mp3 but rejects /sdcard/SongsOld/a.mp3. An entry named ../a.mp3 resolves to
     * /sdcard/a.mp3 and is also rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }
}
