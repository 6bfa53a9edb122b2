/*
 * Shows a web page inside the app under the privacy title. onCreateView inflates the layout, and
 * initWebView sets up the home screen header, enables JavaScript and loads a fixed address. The
 * nested client keeps any followed link inside the same WebView rather than handing it to another
 * app.
 */
package mp3player.music.audioplayer.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mp3player.music.audioplayer.player.HomeActivity;
import mp3player.music.audioplayer.player.R;
import mp3player.music.audioplayer.player.utils.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class PrivacyFragment extends Fragment {


    public PrivacyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_privacy, container, false);
        initWebView(rootView);
        return rootView;
    }

    private void initWebView(View rootView){

        HomeActivity.setMenuIconVisible(true);
        AppUtils.adjustRefCount(true);
        HomeActivity.setSearchIconVisible(true);
        HomeActivity.setTitleText(getResources().getString(R.string.privacy));

        WebView webview = (WebView) rootView.findViewById(R.id.help_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("http://www.google.com");
        // The client is attached right after the first load is requested, and every link tapped
        // afterwards goes through it.
        webview.setWebViewClient(new PrivacyWebViewClient());
    }

    public class PrivacyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The url is loaded into this same view and true is returned, so the WebView does not
            // handle the load a second time.
            view.loadUrl(url);
            return true;
        }
    }
}
