/*
 * Loads a URL taken from the fragment arguments into a WebView and watches that page for an
 * expired session. When online, onCreateView shows a progress dialog, enables JavaScript and DOM
 * storage, installs a chrome client and a web client, and only then loads the URL. Each finished
 * page hides the dialog, shows the WebView half a second later and echoes its body HTML to the
 * console. The chrome client treats a console message parsing as a JSON array whose first object
 * has is_login 0 as an expired session. After the user confirms, it calls logout, clears login
 * preferences and opens UpdateAppActivity or MainActivity.
 */
package com.quarevex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.parser.Parser;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;

import mylib.CheckInternet;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTrackingReplyWebView extends Fragment {

    View mView;
    private WebView webViewKML;
    Bundle mBundle;
    String url = "";
    private static final String TAG = FragmentTrackingReplyWebView.class.getSimpleName();

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_tracking_reply, null);
        webViewKML = (WebView) mView.findViewById(R.id.webViewKML);

        if (getArguments() != null) {
            mBundle = getArguments();
            // A missing URL key yields "" rather than null.
            url = mBundle.getString(Constants.URL,"");
        }

        // Offline, nothing is loaded, but the inflated view is still returned.
        if (!new CheckInternet().hasConnection(getActivity())) {
            Myalert.alert(getActivity(), getString(R.string.internet_error));
        } else {
            CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));

            webViewKML.getSettings().setJavaScriptEnabled(true);
            webViewKML.getSettings().setDomStorageEnabled(true);

            webViewKML.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    if(consoleMessage !=null) {
                        try {
                            // Plain console text or HTML fails to parse here, as does a missing
                            // is_login. The catch swallows these, so only the session JSON has any
                            // effect.
                            JSONObject jsonObject = new JSONArray(consoleMessage.message()).getJSONObject(0);
                            if (jsonObject != null) {
                                if (jsonObject.getInt("is_login") == 0) {

                                    // about:blank fires onPageFinished again. Its empty body fails
                                    // JSON parsing, so the alert is not repeated.
                                    webViewKML.loadUrl("about:blank");
                                    Myalert.alert(getContext(), getString(R.string.session_expired), new Myalert.OkListener() {
                                        @Override
                                        public void onOkClicked() {
                                            CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
                                            new ApiCalling(getContext(), new GetApiResult() {
                                                @Override
                                                public void onReciveApiResult(String apiName, String response) {

                                                    Parser parser = new Parser(getContext(),response,null);
                                                    CustomProgress.hideProgressDialog(getActivity());
                                                    // Responses for any API other than logout are
                                                    // ignored.
                                                    if(apiName.equalsIgnoreCase(getResources().getString(com.alvalio.kstechnosoft.R.string.api_logout)))
                                                    {
                                                        if(parser.parseLogout()==1)
                                                        {
                                                            // Read before the reset below, so it still reflects
                                                            // whether an update was pending.
                                                            boolean is_update_available=PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(Constants.UpdateApp,false);

                                                            SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                                            editor.putBoolean(getResources().getString(com.alvalio.kstechnosoft.R.string.is_logged_in),false);
                                                            editor.putString("login_data","");
                                                            editor.putBoolean(Constants.UpdateApp,false);
                                                            // apply() saves asynchronously. The login flag,
                                                            // login_data and update flag are cleared before the
                                                            // next activity starts.
                                                            editor.apply();

                                                            if(is_update_available)
                                                            {
                                                                // The host must be a HomeActivity, or this cast
                                                                // throws after the new activity has been started.
                                                                getContext().startActivity(new Intent(getContext(),UpdateAppActivity.class));
                                                                ((HomeActivity)getContext()).finish();
                                                            }
                                                            else
                                                            {
                                                                getContext().startActivity(new Intent(getContext(),MainActivity.class));
                                                                ((HomeActivity)getContext()).finish();
                                                            }
                                                        }
                                                    }
                                                }

                                                // A failed logout changes no preferences and opens
                                                // no activity.
                                                @Override
                                                public void onErorr(String apiName, String error) {

                                                }

                                                @Override
                                                public void onErorr(String apiName, String error,String error_descroption) {

                                                }

                                                @Override
                                                public void onReciveApiResult(String apiName, String response, String otp) {

                                                }
                                            }).appLogout();
                                        }
                                    });
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    return super.onConsoleMessage(consoleMessage);
                }
            });


            webViewKML.setWebViewClient(new WebViewClient()
            {
                public void onPageFinished(WebView view, String url)
                {
                    // Runs for every finished page, including the about:blank load after session
                    // expiry.
                    CustomProgress.hideProgressDialog(getActivity());

                    // The WebView is shown half a second after the dialog is hidden.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            webViewKML.setVisibility(View.VISIBLE);

                        }
                    }, 500);

                    // Dump the page body to the console so onConsoleMessage can check the session state
                    view.loadUrl("javascript:console.log(document.getElementsByTagName('body')[0].innerHTML);");

                }

            });
            // Loaded last, so the first page's callbacks go through the clients installed above.
            webViewKML.loadUrl(url);
        }
        return mView;

    }

}
