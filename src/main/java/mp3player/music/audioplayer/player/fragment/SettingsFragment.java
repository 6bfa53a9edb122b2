/*
 * Builds the settings screen as a list of rows that open the theme, backup, equalizer, about and
 * privacy screens, share the app, or set a sleep timer. onCreateView inflates the layout and
 * initViews binds each row to the one onClick handler. onResume restyles the rows each time the
 * screen returns, based on the saved background key. The sleep row opens a dialog that saves the
 * chosen timer to preferences and restarts SleepService. The static updateCountdown method writes
 * countdown text into the sleep label kept in a static field, so code holding no fragment instance
 * can update it.
 */
package mp3player.music.audioplayer.player.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mp3player.music.audioplayer.player.ChangeThemeActivity;
import mp3player.music.audioplayer.player.DropboxActivity;
import mp3player.music.audioplayer.player.EqualizerActivity;
import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.service.SleepService;
import mp3player.music.audioplayer.player.utils.AppUtils;

/**
 * Serves as the click listener for all of its own rows, so onClick tells them apart by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * These rows are set in initViews and restyled in onResume, so onResume relies on onCreateView
     * having run first.
     */
    private LinearLayout shareLayout, themeLayout, aboutLayout, sleepLayout, backupLayout, equalizerLayout,privacyLayout;
    /**
     * Kept static so the static updateCountdown can reach it. It holds the label from the most
     * recently created view, and it stays null until initViews runs.
     */
    private static TextView sleepTextView = null;
    /**
     * This is the application context, not the activity, and it is used only for reading and
     * writing the sleep timer preferences.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, since the fragment manager
        // adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        // The application context is taken here because the dialog's preference calls use it
        // later. It is not tied to the activity's lifetime.
        context  =  getActivity().getApplicationContext();
        // Asks the host HomeActivity to show its menu icon and title while this screen is up.
        // These are static calls on HomeActivity.
        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);
        HomeActivity.setTitleText(getActivity().getResources().getString(R.string.setting));

        shareLayout = (LinearLayout) rootView.findViewById(R.id.share_linearlayout);
        shareLayout.setOnClickListener(this);
        themeLayout = (LinearLayout) rootView.findViewById(R.id.theme_linearlayout);
        themeLayout.setOnClickListener(this);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.about_linearlayout);
        aboutLayout.setOnClickListener(this);
        sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_linearlayout);
        sleepLayout.setOnClickListener(this);
        backupLayout = (LinearLayout) rootView.findViewById(R.id.backup_linearlayout);
        backupLayout.setOnClickListener(this);
        equalizerLayout = (LinearLayout) rootView.findViewById(R.id.equalizer_linearlayout);
        equalizerLayout.setOnClickListener(this);
        // The equalizer row is made visible here whatever visibility the layout file gives it.
        equalizerLayout.setVisibility(View.VISIBLE);
        privacyLayout = (LinearLayout)rootView.findViewById(R.id.privacy_linearlayout);
        privacyLayout.setOnClickListener(this);
        // The label is stored in the static field here, which makes it reachable by
        // updateCountdown and the dialog's OK handler from this point on.
        sleepTextView = (TextView) rootView.findViewById(R.id.sleep_textview);

    }

    /**
     * Runs on every resume, not only the first, so coming back from ChangeThemeActivity applies a
     * newly chosen background to the rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // If no background key is saved, the rows keep whatever background the layout gave them.
        String key = AppUtils.getBackground(getActivity());
        if (key != null) {
            // The key is compared without regard to case. Only skin_1, skin_2 and skin_6 get the
            // plain selector, and any other non-null key gets the light selector; for example
            // "SKIN_2" takes the first branch, while "skin_3" takes the light one.
            if (key.equalsIgnoreCase("skin_1") || key.equalsIgnoreCase("skin_2") || key.equalsIgnoreCase("skin_6")) {
                // View.setBackground exists only from API 16 (Jelly Bean) onward. Older devices
                // take the else branch and use the older setBackgroundDrawable call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // A new drawable is fetched for every row rather than sharing one instance, so
                    // each selector keeps its own pressed state.
                    shareLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    themeLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    aboutLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    sleepLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    backupLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    equalizerLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector));
                    privacyLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector));
                }else{
                    shareLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector));
                    themeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector));
                    aboutLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector));
                    sleepLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector));
                    backupLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector));
                    equalizerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector));
                    privacyLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector));
                }
            }else{
                // These are the same version checks as above, applying the light selector to all
                // seven rows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    shareLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    themeLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    aboutLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    sleepLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    backupLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    equalizerLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                    privacyLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.custom_layout_selector_light));
                }else{
                    shareLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    themeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    aboutLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    sleepLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    backupLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    equalizerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector_light));
                    privacyLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_layout_selector_light));
                }
            }
        }//end of key if block
    } //end of onResume

    /**
     * Dispatches on the id of the clicked row. An id with no matching case does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_linearlayout:
                shareApp();
                break;
            case R.id.theme_linearlayout:
                // Theme, backup and equalizer each open their own activity. When the user returns,
                // onResume runs again.
                startActivity(new Intent(getActivity(), ChangeThemeActivity.class));
                break;
            case R.id.about_linearlayout:
                // About and privacy are shown inside the host as fragments with a tag. The cast
                // means the host activity must be a HomeActivity, or a ClassCastException is
                // thrown.
                AboutFragment aboutFragment = new AboutFragment();
                ((HomeActivity)getActivity()).showFragment(aboutFragment,true,"AboutFragment");
                break;
            case R.id.sleep_linearlayout:
                showSleepDialog();
                break;
            case R.id.backup_linearlayout:
                startActivity(new Intent(getActivity(), DropboxActivity.class));
                break;
            case R.id.privacy_linearlayout:
                // The privacy screen opens only when a network is available. Otherwise an alert
                // with the internet message is shown and nothing else changes.
                if(AppUtils.isNetworkAvailable(getActivity().getApplicationContext())){
                    PrivacyFragment privacyFragment = new PrivacyFragment();
                    ((HomeActivity)getActivity()).showFragment(privacyFragment,true,"PrivacyFragment");
                }else{
                    AppUtils.showAlertDialog(getActivity(),getResources().getString(R.string.internet_message));
                }
                break;
            case R.id.equalizer_linearlayout:
                startActivity(new Intent(getActivity(), EqualizerActivity.class));
                break;
        }
    }


    /**
     * Static, so it touches no fragment state except the static label. Nothing happens when the
     * intent has no extras or no view has been created yet.
     */
    public static void updateCountdown(Intent intent) {
        if (intent.getExtras() != null) {
            // A missing "countdown" extra counts as 0 ms, which formats as "00 : 00".
            long millisUntilFinished = intent.getLongExtra("countdown", 0);
            String message = intent.getStringExtra("message");
            if(sleepTextView != null){
                // The message "1" is treated as the signal that the timer has stopped, and the
                // label shows Off instead of a time.
                if(message.equals("1")){
                    sleepTextView.setText("Sleep\nOff");
                }else{
                    // Minutes are the whole minutes, and seconds are the total seconds minus those
                    // minutes. For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
                    // which shows "02 : 05". Minutes are not wrapped into hours, so 5400000 ms
                    // shows "90 : 00".
                    String text = String.format("%02d : %02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    sleepTextView.setText("Sleep\n"+text);
                }
            }
        }
    }

    /**
     * Sends a plain-text ACTION_SEND with the app name as subject and a store listing link built
     * from this package's name as body. The intent is started directly, with no chooser.
     */
    private void shareApp() {
        String shareBody = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"&hl=en";
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Builds the sleep timer dialog. Six preset icons each fill the text field, the field can also
     * be edited by hand, and OK saves whatever text is in the field.
     */
    private void showSleepDialog() {
        final Dialog mDialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, or Android throws when the
        // window is already set up.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_sleepmode_dialog);
        // A touch outside does not dismiss the dialog, so only Close or OK (or the back key) close
        // it.
        mDialog.setCanceledOnTouchOutside(false);
        // The window background is made transparent so only the custom layout's own shape shows.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView fifteenMinuteImageView = (ImageView) mDialog.findViewById(R.id.fiften_minute_imageview);
        final ImageView thirtyMinuteImageView = (ImageView) mDialog.findViewById(R.id.thirty_minute_imageview);
        final ImageView fouryFiveMinuteImageView = (ImageView) mDialog.findViewById(R.id.fourtyfive_minute_imageview);
        final ImageView sixtyMinuteImageView = (ImageView) mDialog.findViewById(R.id.sixty_minute_imageview);
        final ImageView nintyMinuteImageView = (ImageView) mDialog.findViewById(R.id.ninty_minute_imageview);
        final ImageView offImageView = (ImageView) mDialog.findViewById(R.id.off_minute_imageview);
        final EditText manualTimerEditText = (EditText) mDialog.findViewById(R.id.manual_timer_edittext);

        // sleep_timer holds the last saved choice, which may be "off". edited_sleep_timer holds
        // the last value that was not "off", which the dialog uses to restore a previous custom
        // time.
        String preSleepString = AppUtils.getSleepTimer(context);
        final String editedSleepString = AppUtils.getEditedSleepTimer(context);

        // The color and labels are resolved once and declared final so the anonymous click
        // listeners below can capture them.
        final int orange = getResources().getColor(R.color.orange);
        final String fifteenMinute = getResources().getString(R.string.fifteen_minute);
        final String thirtyMinute = getResources().getString(R.string.thirty_minute);
        final String fourtyFiveMinute = getResources().getString(R.string.fortyfive_minute);
        final String sixtyMinute = getResources().getString(R.string.sixty_minute);
        final String nintyMinute = getResources().getString(R.string.ninty_minute);
        final String off = getResources().getString(R.string.off);

        // Marks the saved choice: the matching preset icon turns orange and the rest turn black.
        // The field shows that preset's label, and the cursor is put at its end.
        if(preSleepString.equals(fifteenMinute)){
            fifteenMinuteImageView.setColorFilter(orange);
            thirtyMinuteImageView.setColorFilter(Color.BLACK);
            fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
            sixtyMinuteImageView.setColorFilter(Color.BLACK);
            nintyMinuteImageView.setColorFilter(Color.BLACK);
            offImageView.setColorFilter(Color.BLACK);
            manualTimerEditText.setText(fifteenMinute);
            manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        }else if(preSleepString.equals(thirtyMinute)){
            fifteenMinuteImageView.setColorFilter(Color.BLACK);
            thirtyMinuteImageView.setColorFilter(orange);
            fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
            sixtyMinuteImageView.setColorFilter(Color.BLACK);
            nintyMinuteImageView.setColorFilter(Color.BLACK);
            offImageView.setColorFilter(Color.BLACK);
            manualTimerEditText.setText(thirtyMinute);
            manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        }else if(preSleepString.equals(fourtyFiveMinute)){
            fifteenMinuteImageView.setColorFilter(Color.BLACK);
            thirtyMinuteImageView.setColorFilter(Color.BLACK);
            fouryFiveMinuteImageView.setColorFilter(orange);
            sixtyMinuteImageView.setColorFilter(Color.BLACK);
            nintyMinuteImageView.setColorFilter(Color.BLACK);
            offImageView.setColorFilter(Color.BLACK);
            manualTimerEditText.setText(fourtyFiveMinute);
            manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        }else if(preSleepString.equals(sixtyMinute)){
            fifteenMinuteImageView.setColorFilter(Color.BLACK);
            thirtyMinuteImageView.setColorFilter(Color.BLACK);
            fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
            sixtyMinuteImageView.setColorFilter(orange);
            nintyMinuteImageView.setColorFilter(Color.BLACK);
            offImageView.setColorFilter(Color.BLACK);
            manualTimerEditText.setText(sixtyMinute);
            manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        }else if(preSleepString.equals(nintyMinute)){
            fifteenMinuteImageView.setColorFilter(Color.BLACK);
            thirtyMinuteImageView.setColorFilter(Color.BLACK);
            fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
            sixtyMinuteImageView.setColorFilter(Color.BLACK);
            nintyMinuteImageView.setColorFilter(orange);
            offImageView.setColorFilter(Color.BLACK);
            manualTimerEditText.setText(nintyMinute);
            manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        }else if(preSleepString.equals(off)){
            fifteenMinuteImageView.setColorFilter(Color.BLACK);
            thirtyMinuteImageView.setColorFilter(Color.BLACK);
            fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
            sixtyMinuteImageView.setColorFilter(Color.BLACK);
            nintyMinuteImageView.setColorFilter(Color.BLACK);
            offImageView.setColorFilter(orange);
            manualTimerEditText.setText(editedSleepString);
            manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        }else {
            fifteenMinuteImageView.setColorFilter(Color.BLACK);
            thirtyMinuteImageView.setColorFilter(Color.BLACK);
            fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
            sixtyMinuteImageView.setColorFilter(Color.BLACK);
            nintyMinuteImageView.setColorFilter(Color.BLACK);
            offImageView.setColorFilter(Color.BLACK);
            manualTimerEditText.setText(editedSleepString);
            manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        }

        // Each preset listener repeats the same pattern: highlight its own icon, reset the other
        // five to black, write its label into the field, and move the cursor to the end. Text
        // typed by hand does not change the highlights.
        fifteenMinuteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifteenMinuteImageView.setColorFilter(orange);
                thirtyMinuteImageView.setColorFilter(Color.BLACK);
                fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
                sixtyMinuteImageView.setColorFilter(Color.BLACK);
                nintyMinuteImageView.setColorFilter(Color.BLACK);
                offImageView.setColorFilter(Color.BLACK);
                manualTimerEditText.setText(fifteenMinute);
                manualTimerEditText.setSelection(manualTimerEditText.getText().length());
            }
        });

        thirtyMinuteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifteenMinuteImageView.setColorFilter(Color.BLACK);
                thirtyMinuteImageView.setColorFilter(orange);
                fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
                sixtyMinuteImageView.setColorFilter(Color.BLACK);
                nintyMinuteImageView.setColorFilter(Color.BLACK);
                offImageView.setColorFilter(Color.BLACK);
                manualTimerEditText.setText(thirtyMinute);
                manualTimerEditText.setSelection(manualTimerEditText.getText().length());
            }
        });

        fouryFiveMinuteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifteenMinuteImageView.setColorFilter(Color.BLACK);
                thirtyMinuteImageView.setColorFilter(Color.BLACK);
                fouryFiveMinuteImageView.setColorFilter(orange);
                sixtyMinuteImageView.setColorFilter(Color.BLACK);
                nintyMinuteImageView.setColorFilter(Color.BLACK);
                offImageView.setColorFilter(Color.BLACK);
                manualTimerEditText.setText(fourtyFiveMinute);
                manualTimerEditText.setSelection(manualTimerEditText.getText().length());
            }
        });

        sixtyMinuteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifteenMinuteImageView.setColorFilter(Color.BLACK);
                thirtyMinuteImageView.setColorFilter(Color.BLACK);
                fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
                sixtyMinuteImageView.setColorFilter(orange);
                nintyMinuteImageView.setColorFilter(Color.BLACK);
                offImageView.setColorFilter(Color.BLACK);
                manualTimerEditText.setText(sixtyMinute);
                manualTimerEditText.setSelection(manualTimerEditText.getText().length());
            }
        });

        nintyMinuteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifteenMinuteImageView.setColorFilter(Color.BLACK);
                thirtyMinuteImageView.setColorFilter(Color.BLACK);
                fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
                sixtyMinuteImageView.setColorFilter(Color.BLACK);
                nintyMinuteImageView.setColorFilter(orange);
                offImageView.setColorFilter(Color.BLACK);
                manualTimerEditText.setText(nintyMinute);
                manualTimerEditText.setSelection(manualTimerEditText.getText().length());
            }
        });

        // Unlike the opening state, choosing Off writes the off label into the field. That makes
        // the OK handler take its stop branch.
        offImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifteenMinuteImageView.setColorFilter(Color.BLACK);
                thirtyMinuteImageView.setColorFilter(Color.BLACK);
                fouryFiveMinuteImageView.setColorFilter(Color.BLACK);
                sixtyMinuteImageView.setColorFilter(Color.BLACK);
                nintyMinuteImageView.setColorFilter(Color.BLACK);
                offImageView.setColorFilter(orange);
                manualTimerEditText.setText(off);
                manualTimerEditText.setSelection(manualTimerEditText.getText().length());
            }
        });

        LinearLayout closeLayout = (LinearLayout) mDialog.findViewById(R.id.close_linearlayout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close dismisses the dialog without saving or touching the service.
                mDialog.cancel();
            }
        });

        LinearLayout okLayout = (LinearLayout) mDialog.findViewById(R.id.ok_linearlayout);
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decision rests only on the field text. The icon highlights are not read.
                String editText =  manualTimerEditText.getText().toString();
                // Off stops the service, shows Off in the label, and saves only sleep_timer. This
                // leaves edited_sleep_timer as it was, so the next dialog can offer the previous
                // time again.
                if(editText.equals(off)){
                    getActivity().stopService(new Intent(getActivity(),SleepService.class));
                    sleepTextView.setText("Sleep\n"+off);
                    AppUtils.savePreference("sleep_timer",editText,context);
                }else{
                    // Both preferences are written before the service starts, so the new value is
                    // already stored when SleepService begins. The stop then start pair restarts a
                    // running timer rather than leaving the old one in place.
                    AppUtils.savePreference("sleep_timer",editText,context);
                    AppUtils.savePreference("edited_sleep_timer",editText,context);
                    getActivity().stopService(new Intent(getActivity(),SleepService.class));
                    getActivity().startService(new Intent(getActivity(),SleepService.class));
                }
                // The dialog closes after either branch has run.
                mDialog.cancel();
           }
        });
        // The cursor is placed at the end of the field once more, just before the dialog is shown.
        manualTimerEditText.setSelection(manualTimerEditText.getText().length());
        mDialog.show();
    }

}
