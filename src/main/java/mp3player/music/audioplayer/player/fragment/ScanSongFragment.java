package mp3player.music.audioplayer.player.fragment;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.MainApplication;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.utils.AppUtils;

/**
 * Asks the system's media scanner to scan the music folder, reloads the library and shows how many
 * songs it holds.
 */
public class ScanSongFragment extends Fragment {

	private TextView scanResultTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_scan_song, container, false);
		scanMusic(view);
		return view;
	}

	private void scanMusic(View view) {

		HomeActivity.setMenuIconVisible(true);
		AppUtils.adjustRefCount(true);
		HomeActivity.setSearchIconVisible(true);

		HomeActivity.setTitleText(getResources().getString(R.string.scan_music));
		scanResultTextView = (TextView) view.findViewById(R.id.scan_result_textview);

		final Context context = getActivity().getApplicationContext();
		// Created on the UI thread, so posts to it run there.
		final Handler handler = new Handler();
		// Only the public Music directory is handed to the scanner.
		String musicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
				.getAbsolutePath();
		// The scanner works on in the background and answers on its own thread, so the library is
		// reloaded now and again on the UI thread once the scan is done.
		MediaScannerConnection.scanFile(context, new String[]{musicPath}, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								reloadSongs(context);
							}
						});
					}
				});
		// Shows the count the library already holds while the scan runs.
		reloadSongs(context);
	}

	private void reloadSongs(Context context) {
		// Songs first, since albums, artists and playlists are built from allSongs.
		MainApplication.refreshSongs(context);
		MainApplication.refreshAlbums(context);
		MainApplication.refreshArtists(context);
		MainApplication.refreshPlaylists(context);
		// The count is turned into text, so scan_song_count's placeholder receives a string.
		scanResultTextView.setText(context.getResources().getString(R.string.scan_song_count,
				MainApplication.getAllSongs().size() + ""));
	}
}
