/*
 * Lets the user choose the app's background skin from a grid of five built-in images, or from a
 * picture taken with the camera or picked from the gallery, and saves the choice. Grid position 0
 * is an add-photo tile that opens a chooser dialog. Positions 1 to 5 are the built-in skins, and
 * position 6, when present, holds the one custom picture. The custom picture is stored in
 * preferences as a Base64 string under "backgroundBase64", with "background" set to "skin_6", and
 * setupThemeGrid decodes it again at start to rebuild the grid and the page background. Every
 * change saves preferences and then calls HomeActivity.updateSkin.
 */
package mp3player.music.audioplayer.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mp3player.music.audioplayer.player.adapter.ThemeAdapter;
import mp3player.music.audioplayer.player.utils.AppUtils;

public class ChangeThemeActivity extends Activity {

	private Context context = null;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares the returned code
	 * against them to send the picture to the camera or the gallery handler.
	 */
	private int cameraRequestCode = 0, galleryRequestCode = 1;

	/**
	 * Grid images in position order: the add-photo tile, built-in skins 1 to 5, then at most one
	 * custom image at index 6. The adapter, the background setter and the click handler all index
	 * into this same list.
	 */
	private List<Drawable> skinDrawables = null;
	private List<Boolean> selectedFlags = null;
	private ThemeAdapter themeAdapter = null;
	/**
	 * Base64 of the custom picture, either loaded from preferences or set by the latest camera or
	 * gallery result; a click on the custom tile saves whatever this holds at that moment.
	 */
	private String backgroundBase64 = null;
	private Bitmap customBitmap = null;
	private String selectedSkinKey = null, selectedActionBarSkin = null;
	/**
	 * Both arrays are indexed by the clicked grid position 1 to 5, so position 3 saves skin_3 and
	 * action_bar_skin3. Entry 0 is never read, since position 0 opens the photo dialog instead.
	 */
	private final String[] skinNames = { "skin_0", "skin_1", "skin_2", "skin_3", "skin_4", "skin_5", };
	private final String[] actionBarSkinNames = { "action_bar_skin1", "action_bar_skin1", "action_bar_skin2", "action_bar_skin3", "action_bar_skin4", "action_bar_skin5", };
	/**
	 * Decoded stored custom picture handed to ThemeAdapter; it stays null when nothing is stored
	 * or the data does not decode.
	 */
	private Bitmap customBackground = null;
	private RelativeLayout themeLayout = null;

	/* Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_change_theme );
		setupThemeGrid();
	}

	/* Initializes grid for themes/skin adapters */
	private void setupThemeGrid() {
		AppUtils.adjustRefCount( true );
		context = getApplicationContext();
		skinDrawables = new ArrayList<Drawable>();
		selectedFlags = new ArrayList<Boolean>();
		// Index 0 is the add-photo tile, so each built-in skin sits at the position that matches
		// its name, skin_1 to skin_5.
		skinDrawables.add( 0, ContextCompat.getDrawable( this, R.drawable.add_photo ) );
		selectedFlags.add( 0, false );
		skinDrawables.add( 1, ContextCompat.getDrawable( this, R.drawable.skin_1 ) );
		skinDrawables.add( 2, ContextCompat.getDrawable( this, R.drawable.skin_2 ) );
		skinDrawables.add( 3, ContextCompat.getDrawable( this, R.drawable.skin_3 ) );
		skinDrawables.add( 4, ContextCompat.getDrawable( this, R.drawable.skin_4 ) );
		skinDrawables.add( 5, ContextCompat.getDrawable( this, R.drawable.skin_5 ) );

		Drawable drawable = null;
		backgroundBase64 = AppUtils.getBackgroundBase64( context );
		if ( backgroundBase64 != null ) {
			byte[] decodedBytes = Base64.decode( backgroundBase64, Base64.DEFAULT );
			Bitmap bitmap = BitmapFactory.decodeByteArray( decodedBytes, 0, decodedBytes.length );
			customBackground = bitmap;
			// Data that does not decode gives no drawable, so skin_1 stands in below.
			drawable = bitmap == null ? null : new BitmapDrawable( getResources(), bitmap );
			if ( drawable != null ) skinDrawables.add( drawable );
		}

		String skinName = AppUtils.getBackground( context );

		// Grid index i is marked selected when the saved name equals "skin_" + i, ignoring case. A
		// custom image at index 6 therefore matches the saved key "skin_6".
		for ( int i = 0; i < skinDrawables.size(); i++ ) {
			String imageName = "skin_" + i;
			AppUtils.logInfo( "Selected Image : " + imageName );
			if ( skinName.equalsIgnoreCase( imageName ) ) {
				selectedFlags.add( i, true );
			} else {
				selectedFlags.add( i, false );
			}
		}

		themeLayout = ( RelativeLayout ) findViewById( R.id.theme_relativelayout );

		// "skin_6" marks a custom picture. Any other saved name is looked up as a drawable
		// resource by that name, so the key must match a drawable in the package.
		if ( skinName.equalsIgnoreCase( "skin_6" ) ) {
			if ( drawable != null ) {
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
					themeLayout.setBackground( drawable );
				} else {
					themeLayout.setBackgroundDrawable( drawable );
				}
			} else
				themeLayout.setBackgroundResource( R.drawable.skin_1 );
		} else {
			int id = getResources().getIdentifier( skinName, "drawable", getPackageName() );
			themeLayout.setBackgroundResource( id );
		}
		final GridView grid = ( GridView ) findViewById( R.id.grid );
		themeAdapter = new ThemeAdapter( this, skinDrawables, customBackground, selectedFlags );
		grid.setAdapter( themeAdapter );
		grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView< ? > adapterView, View view, int position, long id ) {
				// Position 0 never changes the skin; it only animates the tile and offers camera
				// or gallery.
				if ( position == 0 ) {
					ImageView selectedImageView = ( ImageView ) view.findViewById( R.id.theme_imageview );
					Animation animation = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.button_elevation );
					selectedImageView.startAnimation( animation );
					showThemeChooserDialog();
				} else {
					// Clears the border of the previously selected tile, when there is one, before
					// marking the new one, so that only one tile shows the selected border.
					int selectedItem = themeAdapter.getSelectedPosition();
					if ( selectedItem != -1 ) {
						View prevSelectedView = grid.getChildAt( selectedItem );
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
							prevSelectedView.setBackground( ContextCompat.getDrawable( context, R.drawable.imageview_border ) );
						} else {
							prevSelectedView.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.imageview_border ) );
						}
					}
					themeAdapter.setSelectedPosition( position );
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
						view.setBackground( ContextCompat.getDrawable( context, R.drawable.selected_imageview_border ) );
					} else {
						view.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.selected_imageview_border ) );
					}
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
						themeLayout.setBackground( skinDrawables.get( position ) );
					} else {
						themeLayout.setBackgroundDrawable( skinDrawables.get( position ) );
					}

					// Built-in skins save their own names. A position past 5 is the custom tile,
					// which saves the picture again under the custom key with the first action bar
					// skin.
					if ( position <= 5 ) {
						selectedSkinKey = skinNames[ position ];
						selectedActionBarSkin = actionBarSkinNames[ position ];
						AppUtils.savePreference( "background", selectedSkinKey, context );
						AppUtils.savePreference( "abbackground", selectedActionBarSkin, context );
						HomeActivity.updateSkin();
					} else {
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
							themeLayout.setBackground( skinDrawables.get( position ) );
						} else {
							themeLayout.setBackgroundDrawable( skinDrawables.get( position ) );
						}

						AppUtils.savePreference( "backgroundBase64", backgroundBase64, context );
						AppUtils.savePreference( "background", "skin_6", context );
						AppUtils.savePreference( "abbackground", "action_bar_skin1", context );
						HomeActivity.updateSkin();
					}
				}
			}
		} );
		setupAds();
	}

	/* Sets up Ads for Admob */
	private void setupAds() {
		// Initializes the ads SDK with an ID read from a string resource before the banner
		// requests an ad.
		MobileAds.initialize( this, getResources().getString( R.string.interstitial_key ) );
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice( "" ).build();
		final AdView adView = ( AdView ) findViewById( R.id.ad_view );
		adView.loadAd( adRequest );
		// The banner is shown only after an ad loads and is set to GONE on failure, so it takes no
		// space in the layout.
		adView.setAdListener( new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility( View.VISIBLE );
			}

			@Override
			public void onAdFailedToLoad( int errorCode ) {
				adView.setVisibility( View.GONE );
			}
		} );
	}

	/* Displays theme chooser dialog */
	private void showThemeChooserDialog() {
		final Dialog dialog = new Dialog( this );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		dialog.setContentView( R.layout.custom_choose_theme_dialog );
		dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
		// The dialog closes only through one of its three options, not by a tap outside it.
		dialog.setCanceledOnTouchOutside( false );
		dialog.show();

		LinearLayout cameraLinearlayout = ( LinearLayout ) dialog.findViewById( R.id.camera_linearlayout );
		cameraLinearlayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				dialog.dismiss();
				// The camera opens only when the permission check returns true; otherwise the
				// dialog just closes.
				boolean permissionEnabled = AppUtils.checkStoragePermission( ChangeThemeActivity.this );
				if ( permissionEnabled ) openCamera();
			}
		} );

		LinearLayout galleryLinearlayout = ( LinearLayout ) dialog.findViewById( R.id.gallery_linearlayout );
		galleryLinearlayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				dialog.dismiss();
				boolean permissionEnabled = AppUtils.checkStoragePermission( ChangeThemeActivity.this );
				// Same as for the camera: the gallery opens only when the permission check returns
				// true.
				if ( permissionEnabled ) openGallery();
			}
		} );

		LinearLayout closeLinearLayout = ( LinearLayout ) dialog.findViewById( R.id.close_linearlayout );
		closeLinearLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				dialog.dismiss();
			}
		} );
		dialog.show();
	}

	/* Opens gallery app to select image */
	private void openGallery() {
		Intent intent = new Intent();
		intent.setType( "image/*" );
		intent.setAction( Intent.ACTION_GET_CONTENT );
		startActivityForResult( Intent.createChooser( intent, "Select File" ), galleryRequestCode );
	}

	/* Opens camera app to select image */
	private void openCamera() {
		// No output location is given, so the camera app returns a small thumbnail in the "data"
		// extra, which handleCameraResult reads.
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		startActivityForResult( intent, cameraRequestCode );
	}

	/* Gets image from camera app or gallery app */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// A cancelled or failed pick leaves the skin and the preferences unchanged.
		if ( resultCode == RESULT_OK ) {
			if ( requestCode == galleryRequestCode ) {
				handleGalleryResult( data );
			} else if ( requestCode == cameraRequestCode ) {
				handleCameraResult( data );
			}
		}
	}

	/* Processes image selected from camera and changes the skin with this */
	private void handleCameraResult( Intent data ) {
		Bitmap bitmap = ( Bitmap ) data.getExtras().get( "data" );
		// Scaled as the gallery picture is: HomeActivity.updateSkin cuts the action bar from it
		// and needs more than a camera thumbnail's size.
		bitmap = Bitmap.createScaledBitmap( bitmap, 500, 500, false );
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 90 keeps the Base64 string stored in preferences small.
		bitmap.compress( Bitmap.CompressFormat.JPEG, 90, baos );
		byte[] byteArray = baos.toByteArray();
		backgroundBase64 = Base64.encodeToString( byteArray, Base64.DEFAULT );

		Drawable drawable = new BitmapDrawable( getResources(), bitmap );
		// Replaces the custom image at index 6 rather than adding a second one. With 6 items, the
		// new image is appended at index 6. With 7, the old one is removed first, so the list
		// stays at 7.
		if ( skinDrawables.size() > 6 ) {
			skinDrawables.remove( 6 );
			skinDrawables.add( drawable );
		} else {
			skinDrawables.add( drawable );
		}

		// Passes the new list and picture to the adapter so the grid shows the new custom tile.
		themeAdapter.updateData( skinDrawables, bitmap );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			themeLayout.setBackground( drawable );
		} else {
			themeLayout.setBackgroundDrawable( drawable );
		}

		// These are the same three keys that setupThemeGrid reads back when the screen opens.
		AppUtils.savePreference( "backgroundBase64", backgroundBase64, context );
		AppUtils.savePreference( "background", "skin_6", context );
		AppUtils.savePreference( "abbackground", "action_bar_skin1", context );
		HomeActivity.updateSkin();
	}

	/* Processes image selected from gallery and changes the skin with this */
	private void handleGalleryResult( Intent data ) {
		Bitmap bitmap = null;
		if ( data != null ) {
			try {
				// Loads the full picture from the content URI that the picker returns in the
				// result data.
				bitmap = MediaStore.Images.Media.getBitmap( getApplicationContext().getContentResolver(), data.getData() );
				// Scaled to a fixed 500 by 500 without keeping the aspect ratio, the same size
				// used for camera pictures.
				bitmap = Bitmap.createScaledBitmap( bitmap, 500, 500, false );
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 50 does not shrink the output; its size
				// comes from the 500 by 500 scaling.
				bitmap.compress( Bitmap.CompressFormat.PNG, 50, baos );
				byte[] byteArray = baos.toByteArray();
				backgroundBase64 = Base64.encodeToString( byteArray, Base64.DEFAULT );
			} catch ( IOException e ) {
				e.printStackTrace();
				// A picture that cannot be read leaves the theme unchanged, as a cancelled pick does.
				return;
			}
		}

		Drawable drawable = new BitmapDrawable( getResources(), bitmap );
		// Same single-slot rule as for camera pictures: index 6 is replaced, so the list never
		// grows past 7.
		if ( skinDrawables.size() > 6 ) {
			skinDrawables.remove( 6 );
			skinDrawables.add( drawable );
		} else {
			skinDrawables.add( drawable );
		}

		themeAdapter.updateData( skinDrawables, bitmap );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			themeLayout.setBackground( drawable );
		} else {
			themeLayout.setBackgroundDrawable( drawable );
		}

		AppUtils.savePreference( "backgroundBase64", backgroundBase64, context );
		AppUtils.savePreference( "background", "skin_6", context );
		AppUtils.savePreference( "abbackground", "action_bar_skin1", context );
		HomeActivity.updateSkin();
	}

	/* Called when the activity comes to the foreground */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
