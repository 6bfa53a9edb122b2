/*
 * A TextView that draws its text with the Verdana.ttf asset in bold. Each of its three
 * constructors applies the font, so it works both when built in code and when inflated from XML.
 */
package mp3player.music.audioplayer.player.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomBoldTextView extends TextView {
	public CustomBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyBoldFont();
	}

	public CustomBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyBoldFont();
	}

	public CustomBoldTextView(Context context) {
		super(context);
		applyBoldFont();
	}

	public void applyBoldFont() {
	    final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Verdana.ttf");
	    // If the font file has no bold face, Android draws a synthetic bold for the BOLD style.
	    this.setTypeface(typeface,Typeface.BOLD);
	}
}
