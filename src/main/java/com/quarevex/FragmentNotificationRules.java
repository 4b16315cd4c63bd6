/*
 * Shows a web page of notification settings, loaded from the app's base URL, inside the
 * tracking-history layout with its two text views hidden. AppWebViewClient logs when each page
 * starts and finishes and loads every followed link in the same WebView.
 */
package com.quarevex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvalio.kstechnosoft.R;

public class FragmentNotificationRules extends Fragment {
    private static final String TAG = FragmentNotificationRules.class.getSimpleName();
    private boolean failedLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the tracking-history layout; hiding tv_history and tv_selectedDate below leaves
        // only the WebView visible.
        View mView = inflater.inflate(R.layout.fragment_tracking_history, null);
        TextView tv_history = (TextView) mView.findViewById(R.id.tv_history);
        tv_history.setVisibility(View.GONE);
        TextView tv_selectedDate = (TextView) mView.findViewById(R.id.tv_selectedDate);
        tv_selectedDate.setVisibility(View.GONE);
        WebView webview = (WebView) mView.findViewById(R.id.webViewKML);
        // The app's client keeps followed links in this view and logs them; JavaScript keeps the
        // WebView default.
        webview.setWebViewClient(new AppWebViewClient());
        // The mainurl resource is joined directly to the file name, so it must end with a path
        // separator.
        webview.loadUrl(getString(R.string.mainurl) + "noti_param.html");
        return mView;
    }

    class AppWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted " + url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true tells the WebView the navigation is already
            // handled, so the system does not open it elsewhere.
            view.loadUrl(url);
            Log.d(TAG, "shouldOverrideUrlLoading " + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished" + url);
        }
    }
}
