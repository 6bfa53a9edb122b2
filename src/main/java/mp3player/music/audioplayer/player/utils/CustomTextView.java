/*
 * A TextView that draws its text with the Verdana.ttf asset in normal weight. Each of its three
 * constructors applies the font, so it works both when built in code and when inflated from XML.
 */
package mp3player.music.audioplayer.player.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CustomTextView(Context context) {
		super(context);
		applyFont();
	}

	public void applyFont() {
	    // The font file must exist in the app's assets under exactly this name, or creating the
	    // typeface fails.
	    final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Verdana.ttf");
	    this.setTypeface(typeface,Typeface.NORMAL);
	}
}
