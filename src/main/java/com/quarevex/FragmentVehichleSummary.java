/*
 * Shows a vehicle's distance, speed, overspeed, ignition and idle totals for a chosen date range,
 * or collects a date range and opens the tracking history screen. Creating the view reads the
 * login data from shared preferences and the vehicle model and mode from the arguments, fills both
 * date fields, and in summary mode starts a background fetch at once. Two static date picker
 * dialogs write the chosen dates back through a static reference to the fragment and the static
 * date text views. The go button checks the range against the day limits, then either fetches the
 * summary in the background task or passes the dates to the tracking history fragment.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.model.LoginModel;
import com.model.Summarymodel;
import com.model.VehicleListModel;
import com.alvalio.kstechnosoft.R;
import com.utils.CustomProgress;
import com.utils.Utils;
import com.evbevex.Get_summary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mylib.CheckInternet;
import mylib.IsApiRunning;
import mylib.Myalert;

/**
 * Fragment for the vehicle summary and the tracking history date selection
 */
public class FragmentVehichleSummary extends Fragment implements View.OnClickListener
{
    private static final String TAG="FragmentVehichleSummary";
    private Context context;
    LinearLayout mainlin;
    LinearLayout ll_top,ll_bottem;
    /**
     * from holds the mode from the arguments ("summary" or "trackin_history") and decides what the
     * go button and the fetch result do; date is scratch text reused while setting up the date
     * fields.
     */
    String from = "",date="";
    VehicleListModel model;
    private String str_fromDate, str_toDate;
    static long cfromdate, ctodate;
    static long presentdate ;

    TextView tv_go;
    /**
     * Static so the static picker dialog classes can write the chosen date straight into these
     * fields.
     */
    static TextView from_date, to_date;
    TextView date_short;
    /**
     * Device date taken in setcurrentdate, with a zero-based month as Calendar returns it; both
     * pickers compare each choice against it.
     */
    private int day;
    private int month;
    private int year;
    /**
     * From and to dates picked in the dialogs, as year, zero-based month and day; the go button
     * compares and measures the range with these, while the request itself sends the text of the
     * date fields.
     */
    private int dayfrm;
    private int monthfrm;
    private int yearfrm;
    private int dayto;
    private int monthto;
    private int yearto;
    LoginModel mLoginModel;
    ImageView iv_upDown;
    View mView;
    private RelativeLayout rl_ignition, rl_idle;
    private RelativeLayout rl_ignition_view, rl_idle_view;
    private TextView vehicle_summary;
    private TextView vehicle_summary1;
    /**
     * Set to the latest created instance in onCreateView so the static dialog classes can reach
     * its date fields, which means the pickers must not open before the view has been created.
     */
    private static FragmentVehichleSummary fragmentVehichleSummary;
    private Animation downAnimation;
    private Animation upAnimation;

    @JavascriptInterface
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, so it gets no container layout params and is
        // only attached when returned.
        mView = inflater.inflate(R.layout.vehichle_summary,null);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Published before any picker can open, because the picker dialogs read and write the date
        // fields through this static reference.
        fragmentVehichleSummary = this;
        /*get the login model*/
        mLoginModel=new Gson().fromJson(preferences.getString("login_data",""), LoginModel.class);

        /**Initializing and assigning the clicks to view*/
        mainlin = (LinearLayout) mView.findViewById(R.id.vehicle_summ_lin);
        ll_top = (LinearLayout) mView.findViewById(R.id.ll_top);
        ll_bottem = (LinearLayout) mView.findViewById(R.id.ll_bottem);
        vehicle_summary = (TextView) mView.findViewById(R.id.vehicle_summary);
        vehicle_summary1 = (TextView) mView.findViewById(R.id.vehicle_summary1);
        iv_upDown = (ImageView) mView.findViewById(R.id.iv_upDown);
        // The arrow toggles between the top and bottom panels in onClick, using the two animations
        // loaded below.
        iv_upDown.setOnClickListener(this);
        downAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.down);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        upAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.up);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide-up ends the bottom panel is hidden and the top panel fades back
                // from the alpha 0 it was given when the bottom panel opened.
                ll_bottem.setVisibility(View.GONE);
                ll_top.setVisibility(View.VISIBLE);
                ll_top.animate().alpha(1.0f).setDuration(1000)
                        .start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tv_go = (TextView) mView.findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        from_date = (TextView) mView.findViewById(R.id.from_date);
        from_date.setOnClickListener(this);
        to_date = (TextView) mView.findViewById(R.id.to_date);
        to_date.setOnClickListener(this);
        date_short = (TextView) mView.findViewById(R.id.tv_combine_date);
        date_short.setOnClickListener(this);


        // ignition and idle rows stay hidden until the summary says ignition is supported

        rl_ignition = (RelativeLayout) mView.findViewById(R.id.rl_ignition);
        rl_ignition_view = (RelativeLayout) mView.findViewById(R.id.rl_ignition_view);
        rl_idle = (RelativeLayout) mView.findViewById(R.id.rl_idle);
        rl_idle_view = (RelativeLayout) mView.findViewById(R.id.rl_idle_view);
        rl_idle.setVisibility(View.GONE);
        rl_idle_view.setVisibility(View.GONE);
        rl_ignition.setVisibility(View.GONE);
        rl_ignition_view.setVisibility(View.GONE);


        TextView vehicle=(TextView)mView.findViewById(R.id.tv_vehicleNumber);
        TextView address=(TextView) mView.findViewById(R.id.tv_vehicleAddress);
        try
        {
            Bundle bundle = getArguments();
            // Missing arguments make this throw; the catch below only prints it, so the view is
            // still returned with default content.
            from = bundle.getString("from");
            model = (VehicleListModel) bundle.getParcelable("model");
            // setcurrentdate reads the model's local date time, so it has to run after the model
            // has been unpacked.
            setcurrentdate();
            // Summary mode shows the summary layout and fetches right away for the default range;
            // any other value leaves the fetch to the go button.
            if (from.equalsIgnoreCase("summary"))
            {
                mainlin.setVisibility(View.VISIBLE);
                vehicle_summary.setVisibility(View.GONE);
                vehicle_summary1.setVisibility(View.GONE);
                if (!new CheckInternet().hasConnection(getActivity()))
                {
                    Myalert.alert(getActivity(), getString(R.string.internet_error));
                }else
                {
                   // Reads the range back from the text fields that setcurrentdate just filled, so
                   // the first fetch covers the default day.
                   getDates();
                    new MyAsync(str_fromDate,str_toDate).execute();
                }
            }
            else if(from.equalsIgnoreCase("trackin_history"))
            {
                vehicle_summary.setVisibility(View.VISIBLE);
                vehicle_summary.setText("Tracking History of "+model.getVehicleno());
                vehicle_summary1.setVisibility(View.VISIBLE);
                vehicle_summary1.setText("Tracking History of "+model.getVehicleno());
                mainlin.setVisibility(View.GONE);
            }

            if (model != null)
            {
                vehicle.setText(model.getVehicleno() + "");
                address.setText(model.getAddress() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Copies the trimmed text of both date fields into the fields MyAsync and the history bundle
     * use, so the request always carries the dd/MM/yyyy text on screen rather than the int date
     * fields.
     */
    private void getDates() {
        str_fromDate=from_date.getText().toString().trim();
        str_toDate=(to_date.getText().toString().trim());
        Log.d(TAG,"from date"+str_fromDate);
        Log.d(TAG,"to date"+str_toDate);

    }

    /**
     * Flips a view between VISIBLE and GONE; isShown also needs every ancestor to be visible, so a
     * view under a hidden parent counts as not shown and is made VISIBLE.
     */
    public void switch_view(View view)
    {
        if (!view.isShown())
        {
            view.setVisibility(View.VISIBLE);
        } else if (view.isShown())
        {
            view.setVisibility(View.GONE);
        }
    }

    // date display
    public void setcurrentdate()
    {
        // Seeds today and both picker dates from the device clock; the text fields may then show a
        // different day taken from the vehicle.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        yearfrm = year;
        monthfrm = month;
        dayfrm = day;
        yearto = year;
        monthto = month;
        dayto = day;
        // pad adds the leading zero and the month gets one added, so a zero-based month of 2 on
        // day 5 gives "05/03/" followed by the year.
        date = pad(day) + "/" + pad(month + 1) + "/" + year;

        Log.d(TAG, "local date" + model.getLocal_datetime());
        // The vehicle's local date time is split on spaces and, when it has at least two parts,
        // its first part replaces the device date; a value with no space keeps the device date.
        String[] localDate = model.getLocal_datetime().split(" ");
        if (localDate.length > 1) {
            date = localDate[0];
        }
        // The chosen date goes through getPreviousDate before it is shown, and the same day fills
        // both fields and the combined "X  To  X" label.
        date = getPreviousDate(date);

        Log.d(TAG, "local date" + date);

        from_date.setText(date);
        to_date.setText(date);
        date =date + "  To  " + date;
        date_short.setText(date);

    }

    /**
     * Parses a dd/MM/yyyy string and formats it back in the same pattern, stepping one day back
     * only when the parsed time equals the current instant; a parse failure is printed and the
     * empty initial result is returned.
     */
    private String getPreviousDate(String date)
    {

        Date d1,dCurrent;
        String yesterday = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {
            d1 = dateFormat.parse(date);
            Calendar   calendar = Calendar.getInstance();
            dCurrent =  calendar.getTime();
            calendar.setTime(d1);
            d1 =  calendar.getTime();

            // Both values are millisecond instants, so this holds only when the parsed date and
            // the clock reading match to the millisecond.
            if(dCurrent.getTime() == d1.getTime())
            {
                calendar.add(Calendar.DATE, -1);
            }
            yesterday = dateFormat.format(calendar.getTime());
            Log.d("asd","selected date : " + yesterday);
            System.out.println(d1);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return yesterday;
    }


    @SuppressLint("SimpleDateFormat")
    @JavascriptInterface
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View arg0)
    {
        switch (arg0.getId())
        {
            case R.id.from_date:
                try
                {
                    // Opens the from-date picker, which starts on the current from date held in
                    // the fragment's fields.
                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.show(getActivity().getFragmentManager(),
                            "datePicker");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_up:
                Log.d(TAG, "up key called");
                break;
            // Opening the bottom panel hides the top one at once and sets its alpha to 0, so the
            // fade-in when the bottom panel closes starts from transparent.
            case R.id.iv_upDown:
                Log.d(TAG, "down key called");
                if (ll_bottem.getVisibility() != View.VISIBLE) {
                    ll_top.setVisibility(View.GONE);
                    ll_top.animate().alpha(0.0f).setDuration(1000).start();
                    ll_bottem.setVisibility(View.VISIBLE);
                    ll_bottem.startAnimation(downAnimation);
                } else {
                    // Closing only starts the animation; the up animation's end listener hides the
                    // bottom panel and shows the top one.
                    ll_bottem.startAnimation(upAnimation);
                }
                break;
            case R.id.to_date:
                try {
                    // Opens the to-date picker under the same tag as the from-date picker,
                    // starting on the current to date.
                    DialogFragment newFragment1 = new DatePickerFragment1();
                    newFragment1.show(getActivity().getFragmentManager(),
                            "datePicker");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_go:
                try {
                    // True when the from date is on or before the to date, comparing year first,
                    // then month, then day; a from day later than the to day in the same month and
                    // year gives false and the date alert.
                    boolean check = (yearfrm == yearto && (monthfrm < monthto ||
                             monthfrm == monthto && dayfrm <= dayto) || yearfrm < yearto);
                        if(check)
                        {
                            String strDate00 = "";
                            String strDate11 = "";
                            String strDate22 = "";
                            Date d1 = null, d2 = null, dCurrent = null;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            try {
                                // The strings are built without padding; SimpleDateFormat parsing
                                // accepts one-digit days and months, so they still parse with
                                // dd/MM/yyyy.
                                strDate00 = dayfrm + "/"
                                        + (monthfrm + 1) + "/" + yearfrm;
                                d1 = dateFormat.parse(strDate00);
                                strDate11 = dayto + "/"
                                        + (monthto + 1) + "/" + yearto;
                                d2 = dateFormat.parse(strDate11);
                                // Today here comes from the device date stored in setcurrentdate,
                                // not from the vehicle's local date shown in the fields.
                                strDate22 = day + "/" + (month + 1)
                                        + "/" + year;
                                dCurrent = dateFormat.parse(strDate22);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            Log.d("test","date = dFrom = "+d1+", dTo = "+d2+", dCurrent = "+dCurrent);

                            // Whole days from the chosen from-date back to today, by milliseconds
                            // divided by 86,400,000 and rounded, so that a day of 23 or 25 hours
                            // at a daylight-saving switch still counts as one. A from-date three
                            // days ago gives 3.
                            int diffInDays1 = (int) Math.round((dCurrent.getTime() - d1.getTime())/ (1000.0 * 60 * 60 * 24)) ;
                            // Range length in whole days, rounded the same way; the same day gives
                            // 0 and seven calendar days inclusive give 6, which is the most both
                            // modes allow.
                            int diffInDays = (int) Math.round((d2.getTime() - d1.getTime())/ (1000.0 * 60 * 60 * 24)) ;
                            System.out.println("dCurrent.getTime() =="+dayfrm + "/" + (monthfrm) + "/" + yearfrm);
                            System.out.println("diffInDays1=="+diffInDays1 + "  dCurrent.getTime() - d1.getTime()==" + (dCurrent.getTime() - d1.getTime()));
                            Log.d(TAG,"diffInDays1 "+diffInDays1+" save days"+mLoginModel.getSaveDataDays());

                            if (from.equalsIgnoreCase("summary"))
                            {
                                // The from date may lie at most the saved-days value minus one
                                // days back; with 30 saved days the from date can be up to 29 days
                                // before today.
                                if (diffInDays1 <= mLoginModel.getSaveDataDays() - 1) {
                                    // A range wider than six days gets the seven-day alert instead
                                    // of a fetch.
                                    if (diffInDays <= 6) {

                                        if (!new CheckInternet().hasConnection(getActivity())) {
                                            Myalert.alert(getActivity(), getString(R.string.internet_error));
                                        } else {
                                            // The fetch sends the texts of the date fields, which
                                            // the pickers keep in step with the int fields they
                                            // just validated.
                                            getDates();
                                            new MyAsync(str_fromDate,str_toDate).execute();
                                        }
                                    } else {
                                        Myalert.alert(getActivity(), getString(R.string.vehicle_summary_7_days_alert));
                                    }

                                } else {

                                    Myalert.alert(getActivity(), getString(R.string.last_days_alert1) + " " + mLoginModel.getSaveDataDays() + " " + getString(R.string.last_days_alert2));
                                }
                            }else if(from.equalsIgnoreCase("trackin_history"))
                            {
                                // Tracking history has no retention check here, only the same
                                // six-day limit on the range.
                                if(diffInDays <= 6)
                                {
                                    if (!new CheckInternet().hasConnection(getActivity())) {
                                        Myalert.alert(getActivity(), getString(R.string.internet_error));
                                    } else {
                                        getDates();

                                        // The history fragment receives the vehicle number, device
                                        // id and both dates as dd/MM/yyyy text, and is shown in
                                        // the app frame under the "trackingHistory" tag.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("vehicle_no", model.getVehicleno());
                                        bundle.putString("fromDate", str_fromDate);
                                        bundle.putString("toDate", str_toDate);
                                        bundle.putString("devID", model.getDevid());
                                        Log.d(TAG,"from "+str_fromDate+"to "+str_toDate);
                                        Utils.ShowFragment(new FragmentTrackingHistory(), R.id.frame_app, bundle, getActivity(), "trackingHistory");

                                    }
                                }else
                                {
                                    Myalert.alert(getActivity(),getString(R.string.tracking_history_7_days_alert));
                                }
                            }
                        }else
                        {
                            Myalert.alert(getActivity(),getString(R.string.date_alert));
                        }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Background fetch of the summary for one date range, captured when the task is built so later
     * picker changes do not affect a running request.
     */
    public class MyAsync extends AsyncTask<Void, Void, Void>
    {
        String todate = "", fromdate = "";
        Summarymodel response;
        MyAsync(String str_fromdate, String str_todate2)
        {
            this.fromdate = str_fromdate;
            this.todate = str_todate2;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The progress dialog and the shared API-running flag are both set here and cleared
            // together in onPostExecute.
            CustomProgress.showProgressDialog(getActivity(),getString(R.string.just_a_moment));
            IsApiRunning.setIsApiRunning(true);

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Runs on the worker thread; any exception is printed and leaves response null,
                // which onPostExecute treats as a server error.
                response=new Get_summary().decodejson(getActivity(),model,fromdate,todate);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @JavascriptInterface
        @Override
        public void onPostExecute(Void result)
        {
            super.onPostExecute(result);
			try
			{
                // Progress and flag are cleared first so they are reset on every outcome,
                // including an expired session, where nothing more is shown here.
                CustomProgress.hideProgressDialog(getActivity());
                IsApiRunning.setIsApiRunning(false);

                if(response != null)
                {
                    if(!response.isSessionExpired()) {


                        // Only summary mode fills the totals; the label is rebuilt from the
                        // current field texts as "from  To  to".
                        if (from.equalsIgnoreCase("summary")) {
                            setshow(mView, response);
                            String td1 = to_date.getText().toString().trim();
                            String fd1 = from_date.getText().toString().trim();
                            date_short.setText(fd1 + "  To  " + td1);
                        }
                    }

                }
                else
                {
                    // A null response offers Retry, which checks the connection and starts a new
                    // task with the dates read again from the fields, or Cancel, which only closes
                    // the dialog.
                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.server_error));
                    builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!new CheckInternet().hasConnection(getActivity())) {
                                Myalert.alert(getActivity(), getString(R.string.internet_error));
                            } else {
                                getDates();
                                new MyAsync(str_fromDate, str_toDate).execute();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();

                }


			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

    /**
     * To-date picker dialog; it keeps no state of its own and reads and writes the date through
     * the static fragment reference.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment1 extends DialogFragment implements
            DatePickerDialog.OnDateSetListener
    {

        public EditText editText;
        DatePicker dpResult;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,  fragmentVehichleSummary.yearto,  fragmentVehichleSummary.monthto,  fragmentVehichleSummary.dayto);
            // The picker cannot go past the present instant, and onDateSet checks the choice
            // against the stored device date as well.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int yr, int month, int day)
        {

            Log.d("test","TO DATE check => "+yr+" == "+fragmentVehichleSummary.year+" && "+ month +" <= "+fragmentVehichleSummary.month+" && "+ day +" <= "+fragmentVehichleSummary.day+" || "+yr+" < "+fragmentVehichleSummary.year);
            // Accepts the choice only when it is on or before the device date stored in
            // setcurrentdate, by year, then month, then day; months are zero-based on both sides,
            // so they compare directly.
            if((yr == fragmentVehichleSummary.year && (month < fragmentVehichleSummary.month || (month == fragmentVehichleSummary.month && day <=  fragmentVehichleSummary.day ))) || yr < fragmentVehichleSummary.year)
            {
                 // The picker gives a zero-based month, stored as is and shown with one added
                 // through pad.
                 fragmentVehichleSummary.yearto = yr;
                 fragmentVehichleSummary.monthto = month;
                 fragmentVehichleSummary.dayto = day;
                to_date
                        .setText(pad(fragmentVehichleSummary.dayto) + "/"
                                + pad(fragmentVehichleSummary.monthto + 1) + "/" +  fragmentVehichleSummary.yearto);

            }else
            {
                // A later date only raises the alert; the previous to date and its field stay
                // unchanged.
                Myalert.alert(getActivity(),"TO DATE should not be greater than current date");
            }

        }
    }

    /**
     * Pads a day or month to two digits: 7 gives "07", while 12 stays "12".
     */
    private static String pad(int c)
    {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * From-date picker dialog, mirroring the to-date one but writing the from fields and the from
     * text view.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener
    {

        public EditText editText;
        DatePicker dpResult;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,  fragmentVehichleSummary.yearfrm,  fragmentVehichleSummary.monthfrm,  fragmentVehichleSummary.dayfrm);
            // As with the to-date picker, the limit is the current instant; the check below
            // compares against the stored device date.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int yr, int month, int day) {

            Log.d("test","FROM DATE check => "+yr+"=="+fragmentVehichleSummary.year+" && "+ month +" <="+fragmentVehichleSummary.month+" &&"+ day +" <= "+fragmentVehichleSummary.day +" || "+yr + "<"+fragmentVehichleSummary.year);

            // The same on-or-before-today test as the to-date picker; ordering against the to date
            // is left to the go button.
            if((yr == fragmentVehichleSummary.year && (month < fragmentVehichleSummary.month ||(month == fragmentVehichleSummary.month && day <= fragmentVehichleSummary.day))) || yr < fragmentVehichleSummary.year)
            {
                 // Stored with a zero-based month and shown with one added, as dd/MM/yyyy.
                 fragmentVehichleSummary.yearfrm = yr;
                 fragmentVehichleSummary.monthfrm = month;
                 fragmentVehichleSummary.dayfrm = day;
                from_date
                        .setText(pad(fragmentVehichleSummary.dayfrm) + "/" + pad(fragmentVehichleSummary.monthfrm + 1) + "/" + fragmentVehichleSummary.yearfrm);
            }else
            {
                // A rejected date keeps the previous from date in both the fields and the text
                // view.
                Myalert.alert(getActivity(),"FROM DATE should not be greater than current date");
            }



        }

    }



    /**
     * Fills the summary rows of the given view with the model's values and their units, then shows
     * or hides the ignition and idle rows; called with the fragment's own inflated view after a
     * successful fetch.
     */
    public void setshow(View vview, Summarymodel summarymodel)
    {

        /**Initializing text view of summery */
        TextView overspeed_limit=(TextView)vview.findViewById(R.id.overspeedlimit);
        TextView distance=(TextView)vview.findViewById(R.id.distance);
        TextView averagespeed=(TextView)vview.findViewById(R.id.averagespeed);
        TextView ignition=(TextView)vview.findViewById(R.id.ignition);
        TextView overspeed=(TextView)vview.findViewById(R.id.overspeed);
        TextView idletime=(TextView)vview.findViewById(R.id.idletime);


        // Values are appended as they arrive, so a null from the model shows as the word null
        // before the unit.
        distance.setText(summarymodel.getDistance()+" km");
        averagespeed.setText(summarymodel.getAveragespeed()+" km/h");
        ignition.setText(summarymodel.getIgnition()+" Hrs");
        overspeed.setText(summarymodel.getOverspeed() +"  Times");
        idletime.setText(summarymodel.getIdletime() + " Hrs");
        // The overspeed label carries the limit from the summary, so it changes with each fetched
        // vehicle.
        overspeed_limit.setText("Overspeed ("+summarymodel.getOverspeedLimit()+" km/h )");


        // ignition and idle rows are shown only for vehicles reporting ignition
        if (summarymodel.getIsIgnistion().equalsIgnoreCase("1"))
        {
            // The rows are both shown and hidden on each call, so a later fetch for a vehicle
            // without ignition hides them again.
            rl_idle.setVisibility(View.VISIBLE);
            rl_idle_view.setVisibility(View.VISIBLE);
            rl_ignition.setVisibility(View.VISIBLE);
            rl_ignition_view.setVisibility(View.VISIBLE);

        } else {
            rl_idle.setVisibility(View.GONE);
            rl_idle_view.setVisibility(View.GONE);
            rl_ignition.setVisibility(View.GONE);
            rl_ignition_view.setVisibility(View.GONE);
        }


    }
}
