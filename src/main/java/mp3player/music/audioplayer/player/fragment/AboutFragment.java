/*
 * Shows the about screen. onCreateView inflates the layout and passes it to showVersion, which
 * turns on the menu icon, bumps the shared ref count, sets the title and fills in the installed
 * app's version name.
 */
package mp3player.music.audioplayer.player.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_about, container, false);
		showVersion(view);
		return view;
	}

	private void showVersion(View view) {

		HomeActivity.setMenuIconVisible(true);
		AppUtils.adjustRefCount(true);

		HomeActivity.setTitleText(getResources().getString(R.string.about));
		TextView versionTextView = (TextView) view.findViewById(R.id.app_version_textview);
		// The version is read from this app's own package info; if the package manager reports the
		// name as not found, the version line is hidden rather than left blank.
		try {
			versionTextView.setText("Version " + getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
			versionTextView.setVisibility(View.VISIBLE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionTextView.setVisibility(View.GONE);
		}
	}
}
