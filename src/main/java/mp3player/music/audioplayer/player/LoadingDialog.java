package mp3player.music.audioplayer.player;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A busy indicator shown while a background task runs. It cannot be cancelled, because the tasks
 * that open it are the ones that close it.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// Must run before setContentView: once content is added, a feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		// Transparent so only the spinner shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(false);
	}
}
