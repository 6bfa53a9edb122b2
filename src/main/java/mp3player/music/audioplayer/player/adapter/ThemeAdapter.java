package mp3player.music.audioplayer.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.List;

import mp3player.music.audioplayer.player.R;

/**
 * Grid adapter for theme choices; each cell's border comes from the selections list and its image
 * from drawables, except cell 0, and cell 6 while a custom bitmap is supplied.
 */
public class ThemeAdapter extends BaseAdapter {

	private Context context;
	private List<Drawable> drawables = null;
	private List<Boolean> selections = null;
	private Bitmap customBitmap = null;
	private LayoutInflater inflater;
	private int selectedPosition = -1;

	/**
	 * The selections list is indexed by the same positions as drawables, so it must be at least as
	 * long as drawables or getView throws.
	 */
	public ThemeAdapter(Context con, List<Drawable> data, Bitmap bmpData, List<Boolean> selectData) {

		inflater = LayoutInflater.from(con);
		context = con;
		drawables = data;
		selections = selectData;
		customBitmap = bmpData;
	}

	/**
	 * Replaces the images and custom bitmap but keeps the old selections list, so a longer data
	 * list needs matching selection entries.
	 */
	public void updateData(List<Drawable> data, Bitmap bmpData) {

		drawables = data;
		customBitmap = bmpData;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Only stores the value; the grid is not redrawn, and the next getView of a selected cell
	 * overwrites it.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// Cell count follows the drawables list; cell 0 still takes a slot in it even though its
		// entry is never drawn, as does cell 6 while a custom bitmap is supplied.
		return drawables.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Recycled rows reuse the holder stored in the tag, so every branch below must reset
		// whatever an earlier position set.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.custom_gridview_theme_row, null);

			holder.imageView = (ImageView) convertView.findViewById(R.id.theme_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (selections.get(position)) {
			// Records the last selected cell that was drawn, so the value depends on which cells
			// have been rendered so far.
			selectedPosition = position;
			// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				convertView.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_imageview_border));
			else
				convertView.setBackgroundDrawable(
						context.getResources().getDrawable(R.drawable.selected_imageview_border));
		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				convertView.setBackground(ContextCompat.getDrawable(context, R.drawable.imageview_border));
			else
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.imageview_border));
		}

		if (position == 0) {

			// The first cell is the "add photo" button
			holder.imageView.setImageResource(R.drawable.add_photo);
			// The add cell never shows a border, even when its selection flag is true, because
			// this overrides the background set above.
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else if (position == 6) {
			// Cell 6 shows the supplied bitmap, if there is one, else its own entry
			if (customBitmap != null) {
				holder.imageView.setImageBitmap(customBitmap);
				holder.imageView.setScaleType(ScaleType.FIT_XY);
			} else {
				holder.imageView.setImageDrawable(drawables.get(position));
			}

		} else {

			holder.imageView.setImageDrawable(drawables.get(position));
			holder.imageView.setScaleType(ScaleType.FIT_XY);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
	}

}
