/*
 * Shows a vehicle's tracking history for a date range inside a WebView. onCreateView reads the
 * dates, device id and vehicle number from the fragment arguments and, when online, loads a server
 * page whose query is built from them plus the cid and auth token in Statics.model. After each
 * page load the body HTML is echoed to the JavaScript console. The chrome client parses console
 * messages as JSON, and an is_login of 0 leads to a logout that clears login preferences and opens
 * UpdateAppActivity or MainActivity. The inner AsyncTask fetches history through
 * Get_tracking_history off the UI thread and passes the response to a map page's initializeAndroid
 * function.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.Constants;
import com.parser.Parser;
import com.stats.Statics;
import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.MainActivity;
import com.alvalio.kstechnosoft.R;
import com.alvalio.kstechnosoft.UpdateAppActivity;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.evbevex.Get_tracking_history;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTrackingHistory extends Fragment
{

	View mView;
	private WebView webViewKML;
	private TextView tv_history, tv_selectedDate;
	Bundle mBundle;
	/**
	 * The device id defaults to "" but both dates default to null, so without arguments the URL
	 * and the date label carry the text "null" for the dates.
	 */
	String str_fromDate, str_toDate, str_vehicleDevId = "";
	private static final String TAG = FragmentTrackingHistory.class.getSimpleName();

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		mView = inflater.inflate(R.layout.fragment_tracking_history, null);
		webViewKML = (WebView) mView.findViewById(R.id.webViewKML);
		tv_history = (TextView) mView.findViewById(R.id.tv_history);
		tv_selectedDate = (TextView) mView.findViewById(R.id.tv_selectedDate);

		// Without arguments the title keeps its layout text and the fields keep their defaults.
		if (getArguments() != null)
		{
			mBundle = getArguments();
			str_fromDate = mBundle.getString("fromDate");
			str_toDate = mBundle.getString("toDate");
			str_vehicleDevId = mBundle.getString("devID");
			Log.d(TAG, "from date" + str_fromDate);
			Log.d(TAG, "to date" + str_toDate);
			tv_history.setText(getString(R.string.tracking_history_of) + " " + mBundle.getString("vehicle_no"));
		}

		// Offline, only the alert is shown; no WebView setup or load happens, but the inflated
		// view is still returned.
		if (!new CheckInternet().hasConnection(getActivity()))
		{
			Myalert.alert(getActivity(), getString(R.string.internet_error));
		} else {
			// The dialog stays up until onPageFinished hides it.
			CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));

			 // JavaScript must be on both for the server page and for the javascript: URL that
			 // echoes the body to the console.
			 webViewKML.getSettings().setJavaScriptEnabled(true);
			 webViewKML.getSettings().setDomStorageEnabled(true);

			webViewKML.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

					if(consoleMessage !=null) {
						try {
							// A message counts only if it parses as a JSON array whose first
							// object has an int is_login. Plain log text or HTML throws, and the
							// catch below swallows it, so ordinary console output is ignored.
							JSONObject jsonObject = new JSONArray(consoleMessage.message()).getJSONObject(0);
							if (jsonObject != null) {
								if (jsonObject.getInt("is_login") == 0) {

									// Loading about:blank fires onPageFinished again. The empty
									// body it echoes fails JSON parsing, so the alert is not
									// raised a second time.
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
													// Only the logout API name is acted on; a response
													// under any other name does nothing.
													if(apiName.equalsIgnoreCase(getResources().getString(com.alvalio.kstechnosoft.R.string.api_logout)))
													{
														if(parser.parseLogout()==1)
														{
															// The update flag is read before the editor below
															// resets it, and this saved value chooses the next
															// screen.
															boolean is_update_available=PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(Constants.UpdateApp,false);

															SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
															editor.putBoolean(getResources().getString(com.alvalio.kstechnosoft.R.string.is_logged_in),false);
															editor.putString("login_data","");
															editor.putBoolean(Constants.UpdateApp,false);
															// apply() saves asynchronously. The flags are
															// cleared before the new activity starts, so that
															// screen sees a logged-out state.
															editor.apply();

															if(is_update_available)
															{
																// The host must be a HomeActivity, or this cast
																// throws ClassCastException after the new activity
																// has already been started.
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

												// Failed logout calls leave preferences untouched
												// and start no activity.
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
					CustomProgress.hideProgressDialog(getActivity());

					// The WebView is made visible half a second after the page finishes, which is
					// after the dialog has already been hidden.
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
			 // The query values are concatenated without URL encoding. For example, devid "17"
			 // yields "...?cid=<cid>&devid=17&todate=<to>&fromdate=<from>&auth_token=<token>".
			 webViewKML.loadUrl( getContext().getResources().getString(R.string.mainurl)+getContext().getResources().getString(R.string.tracking_history_url)+"?cid="+Statics.model.getCid()+"&devid="+ str_vehicleDevId+"&todate="+ str_toDate+"&fromdate="+ str_fromDate+"&auth_token="+ Statics.model.getAuth_token());

			// The logged URL stops before the auth_token parameter.
			Log.d("URL", getContext().getResources().getString(R.string.mainurl)+getContext().getResources().getString(R.string.tracking_history_url)+"?cid="+Statics.model.getCid()+"&devid="+ str_vehicleDevId+"&todate="+ str_toDate+"&fromdate="+ str_fromDate);
			tv_selectedDate.setText(str_fromDate + "  To  " + str_toDate);
		}
		return mView;

	}

	/**
	 * Runs in three steps: onPreExecute shows progress and marks an API call as running,
	 * doInBackground fetches the history, and onPostExecute either shows an error, shows a
	 * no-records alert, or loads the map page and feeds it the response.
	 */
	public class MyAsynckml extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Stays null if the fetch threw or returned null. It is read on the UI thread in
		 * onPostExecute and later captured by the map page's onPageFinished.
		 */
		String response;

		MyAsynckml(String fromdate, String todate)
		{
			this.fromdate = fromdate;
			this.todate = todate;
		}

		/**
		 * Field initializers run before the constructor body, so the constructor's assignments win
		 * despite this declaration coming after it.
		 */
		String todate = "", fromdate = "";

		@JavascriptInterface
		public void onPreExecute()
		{
			super.onPreExecute();
			CustomProgress.showProgressDialog(getActivity(), getString(R.string.just_a_moment));
			// Reset to false at the start of onPostExecute's try block.
			IsApiRunning.setIsApiRunning(true);

		}

		@JavascriptInterface
		public Void doInBackground(Void... params)
		{
			Get_tracking_history historyDevices = new Get_tracking_history();
			try
			{
				// The device id comes from the fragment and the dates from this task. Any
				// exception leaves response null, which onPostExecute treats as a connection
				// failure.
				response = historyDevices.decodejson(getActivity(), str_vehicleDevId, fromdate, todate);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@JavascriptInterface
		@SuppressLint("SetJavaScriptEnabled")
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			try
			{
				Log.d("response", "response = " + response);
				IsApiRunning.setIsApiRunning(false);
				// A null response offers Retry and Cancel instead of loading anything.
				if (response == null)
				{
					CustomProgress.hideProgressDialog(getActivity());
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Unable to connect server");
					builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int which)
						{
							// Retry checks connectivity again and starts a new task with the
							// fragment's original dates, not this task's dates.
							if (!new CheckInternet().hasConnection(getActivity()))
								Myalert.alert(getActivity(), getString(R.string.internet_error));
							else
								new MyAsynckml(str_fromDate, str_toDate).execute();
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int which)
						{
							dialog.dismiss();

						}
					});
					builder.create().show();
				}
				else
				{
					// A response with no "http" in it, an empty one too, is treated the same as
					// "0", meaning no records.
					if (response.indexOf("http") == -1)
						response = "0";
					// Only a response that contains "http" and is not "0" reaches the map branch
					// below.
					if (response.equalsIgnoreCase("0"))
					{
						CustomProgress.hideProgressDialog(getActivity());

						Myalert.alert(getActivity(), "Records for the given date does not exists");

					} else
					{

						webViewKML.getSettings().setJavaScriptEnabled(true);
						webViewKML.getSettings().setDomStorageEnabled(true);
						// The load starts asynchronously, so the clients set below are in place
						// before its callbacks run on the UI thread.
						webViewKML.loadUrl(getResources().getString(R.string.mainurl)+"maptracking.php");

						// Replaces the chrome client set in onCreateView. Unlike that one, it does
						// not blank the page before showing the session alert.
						webViewKML.setWebChromeClient(new WebChromeClient() {
							@Override
							public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

								if(consoleMessage !=null) {
									try {
										JSONObject jsonObject = new JSONArray(consoleMessage.message()).getJSONObject(0);
										if (jsonObject != null) {
											if (jsonObject.getInt("is_login") == 0) {
												Myalert.alert(getContext(), getString(R.string.session_expired), new Myalert.OkListener() {
													@Override
													public void onOkClicked() {
														CustomProgress.showProgressDialog(getActivity(), getString(R.string.logging_out));
														new ApiCalling(getContext(), new GetApiResult() {
															@Override
															public void onReciveApiResult(String apiName, String response) {

																Parser parser = new Parser(getContext(),response,null);
																CustomProgress.hideProgressDialog(getActivity());
																if(apiName.equalsIgnoreCase(getResources().getString(com.alvalio.kstechnosoft.R.string.api_logout)))
																{
																	if(parser.parseLogout()==1)
																	{
																		boolean is_update_available=PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(Constants.UpdateApp,false);

																		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
																		editor.putBoolean(getResources().getString(com.alvalio.kstechnosoft.R.string.is_logged_in),false);
																		editor.putString("login_data","");
																		editor.putBoolean(Constants.UpdateApp,false);
																		editor.apply();

																		if(is_update_available)
																		{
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

															@Override
															public void onErorr(String apiName, String error) {

															}

															@Override
															public void onErorr(String apiName, String error, String error_description) {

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
								// The logged form wraps the raw response in quotes without
								// escaping, so it can differ from the call actually made below.
								Log.d("xxx", "pageover response "+"javascript:initializeAndroid(\""+response+"\")");
								// JSONObject.quote escapes quotes, backslashes and control
								// characters, so the response reaches the page as one valid
								// JavaScript string literal. For example, a"b becomes "a\"b".
								webViewKML.loadUrl("javascript:initializeAndroid(" + JSONObject.quote(response) + ")");
								CustomProgress.hideProgressDialog(getActivity());
								// Echoes the first pre element to the console for the session
								// check. If the page has no pre element, the script throws and
								// nothing is logged.
								view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");

							}
						});

					}
					// Set for both the no-records and map outcomes, using this task's dates.
					tv_selectedDate.setText(fromdate + "  To  " + todate);
				}
			}
			catch (Exception e)
			{
				// An exception here can leave the progress dialog showing.
				e.printStackTrace();
				Log.d("xxx", String.valueOf(e.getMessage()));
			}

		}

	}
}
