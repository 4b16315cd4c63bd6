/*
 * Hosts the main signed-in screen: a toolbar, a navigation drawer and one fragment container
 * (frame_app), whose content is swapped by drawer items, push notifications and back presses.
 * onCreate loads the saved login from default preferences in init. It then picks the first
 * fragment from the change-password flag, a push notification extra or the saved list/map mode.
 * Each launch_fragment call adds a back stack entry, and the back stack listener then retitles the
 * toolbar and invalidates the options menu, so both menu callbacks re-derive item visibility from
 * the current fragment. Logout and session-check replies from ApiCalling come back through the
 * GetApiResult callbacks.
 */
package com.alvalio.kstechnosoft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.requestqueue.GetApiResult;
import com.constants.App_SharedPreferences;
import com.quarevex.FragmentChangePassword;
import com.quarevex.FragmentDetailMap;
import com.quarevex.FragmentDistance;
import com.quarevex.FragmentListView;
import com.quarevex.FragmentMapView;
import com.quarevex.FragmentNotificationAll;
import com.quarevex.FragmentNotificationRules;
import com.quarevex.FragmentNotificationSettings;
import com.quarevex.FragmentReplayTracking;
import com.quarevex.FragmentRestart;
import com.quarevex.FragmentSettings;
import com.quarevex.FragmentStoptracking;
import com.quarevex.FragmentTrackingHistory;
import com.quarevex.FragmentVehichleSummary;
import com.quarevex.FragmentVehicleControl;
import com.google.gson.Gson;
import com.model.DistanceModel;
import com.model.LoginModel;
import com.model.VehicleListModel;
import com.parser.Parser;
import com.stats.Statics;
import com.utils.ApiCalling;
import com.utils.CustomProgress;
import com.utils.EndDrawerToggle;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import mylib.Myalert;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements GetApiResult so ApiCalling can report replies here; of the four callbacks only the
 * two-argument onReciveApiResult does any work.
 */
public class HomeActivity extends AppCompatActivity implements GetApiResult
{
    private static final String TAG = "HomeActivity";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private Toolbar mToolbar;
    private Menu mOptionsMenu;
    public LoginModel model;
    /**
     * Static, so every fragment and any later instance of this activity see the same list; init
     * replaces it with a new empty list, setshow reads its isIscheck flags, and showVehicles and
     * onDestroy clear it.
     */
    public static ArrayList<VehicleListModel> list_main_model;
    public static ArrayList<DistanceModel> distanceModelArrayList = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private NavigationView navigationDrawerBottom;
    public RelativeLayout rl_live_tracking;
    /**
     * True when setshow finds at least one checked vehicle, or after the toolbar Show text is
     * tapped; onBackPressed uses it to choose between finishing and popping the back stack.
     */
    private boolean isShow;
    private TextView txt_rightMenu;
    private ImageView imgMainLogo;
    private ImageView img_rightMenu;
    public TextView tv_heading;
    public TextView tv_subheading;
    private TextView txt_name;
    private TextView txt_company_name;
    private NavigationView mNavigationView;
    /**
     * Set only through onUpdateNotifiationIcon; while FragmentNotificationAll is shown, it decides
     * whether the notification settings item is visible.
     */
    private boolean mShow = false;
    private ApiCalling mApiCalling;
    private EndDrawerToggle actionBarDrawerToggle;
    /**
     * Filled by the Runnable posted to mDrawerLayout in onCreate, so both stay 0 until that
     * Runnable runs after onCreate returns.
     */
    int width1 = 0;
    int height1 = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // The theme is applied before setContentView so the layout inflates with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            setTheme(R.style.LoginAppTheme);
        }
        setContentView(R.layout.activity_home);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // This activity is handed to ApiCalling, so the reply to appLogout arrives in
        // onReciveApiResult under the api_logout name.
        mApiCalling =new ApiCalling(this,this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Log.d(TAG,"height of device"+height);

        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);

        txt_rightMenu = (TextView) mToolbar.findViewById(R.id.txt_right_menu);
        imgMainLogo = (ImageView)mToolbar.findViewById(R.id.imgMainLogo);

        // Tapping Show sets isShow and opens a map fragment with an isShow argument of true; with
        // isShow true, back from the map view pops instead of finishing.
        txt_rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                isShow = true;
                Fragment fragment = new FragmentMapView();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShow",true);
                fragment.setArguments(bundle);
                launch_fragment(fragment,"Frag_mapshow");
            }
        });

        img_rightMenu = (ImageView) mToolbar.findViewById(R.id.img_right_menu);
        img_rightMenu.setColorFilter(Color.WHITE);

        tv_heading = (TextView) mToolbar.findViewById(R.id.tv_heading);
        tv_subheading = (TextView) mToolbar.findViewById(R.id.tv_subheading);
        rl_live_tracking = (RelativeLayout) mToolbar.findViewById(R.id.rl_live_tracking);

        mNavigationView = (NavigationView) findViewById(R.id.navigation_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_user);

        // post queues the measurement until after layout, when the drawer has a real size; reading
        // getWidth here directly would give 0.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                width1 = mDrawerLayout.getWidth();
                height1 = mDrawerLayout.getHeight();
            }
        });

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(null);

        // height1 is still 0 at this point, because the posted Runnable has not run yet.
        Log.d(TAG," height "+height +" h1 "+height1);


        View headerView =  mNavigationView.getHeaderView(0);

        txt_name = (TextView)headerView.findViewById(R.id.txt_name);
        txt_company_name = (TextView)headerView.findViewById(R.id.txt_company_name);




        // The drawer and back stack listeners are registered before any fragment is launched
        // below, so the first launch already updates the toolbar and menus.
        initListener();
        AppAplication.callTrackerToSendInfo(this, "" , "Main container");
        // init must run before the check below, because model stays null until init parses
        // login_data.
        init();


        try
        {
            Bundle bundle = getIntent().getExtras();
            // A change-password flag of 0 forces FragmentChangePassword and skips both the push
            // and the saved-mode handling; while it is shown, onPrepareOptionsMenu hides the
            // drawer items and back finishes the activity.
            if (model != null && model.getChangePassFlag() == 0)
            {
                Utils.ShowFragment(new FragmentChangePassword(), R.id.frame_app, bundle, this, "fragmentChangePassword");
            }
            else {
                String t = "";
                if (bundle != null) {
                    t = bundle.toString();
                } else
                    t = null;
                Log.d(TAG, "bundle is " + t);
                // Prefixing with "" turns a missing extra into the text "null", so
                // equalsIgnoreCase never runs on a null reference.
                String cal_from = "" + getIntent().getStringExtra("pushnotification");
                if (cal_from.equalsIgnoreCase("yes")) {

                    // Statics.model is set by init only when a login was stored; without one, the
                    // user is sent to MainActivity and this activity finishes.
                    if (Statics.model != null) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_app);
                        // An already visible notification fragment is refreshed in place with
                        // fromNotification 3, instead of stacking a second copy.
                        if (fragment instanceof FragmentNotificationAll) {
                            bundle.putInt("fromNotification", 3);

                            ((FragmentNotificationAll) fragment).updateView(bundle);
                        } else {
                            Fragment fragmentNotification = new FragmentNotificationAll();
                            bundle.putInt("fromNotification", 3);
                            fragmentNotification.setArguments(bundle);
                            launch_fragment(fragmentNotification, "fragmentNotification");


                        }
                    } else {
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (savedInstanceState == null) {

                    txt_rightMenu.setText(getString(R.string.show));
                    // The mode lives in this activity's private preferences file (getPreferences),
                    // separate from the default preferences that hold login_data.
                    String mode = this.getPreferences(Context.MODE_PRIVATE).getString(getResources().getString(R.string.mode), "");

                    if (mode.equalsIgnoreCase(getResources().getString(R.string.inmap))) {
                        Fragment mapFragment = new FragmentMapView();
                        launch_fragment(mapFragment, "Frag_mapshow");
                    } else if (mode.equalsIgnoreCase(getResources().getString(R.string.inlist))) {
                        FragmentListView fragment = new FragmentListView();
                        launch_fragment(fragment, "Frag_list");
                    } else {
                        // With no saved mode, inlist becomes the default: it is written
                        // synchronously with commit and the list view opens.
                        SharedPreferences.Editor editor = this.getPreferences(Context.MODE_PRIVATE).edit();
                        editor.putString(getResources().getString(R.string.mode), getResources().getString(R.string.inlist));
                        editor.commit();

                        FragmentListView fragmentListView = new FragmentListView();
                        launch_fragment(fragmentListView, "Frag_list");
                    }
                }



            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }



    }

    private void init()
    {
        try
        {
            Gson gson = new Gson();
            if (sharedPreferences.contains("login_data"))
            {
                // login_data holds the LoginModel as Gson JSON; any parse error ends in the catch
                // block, leaving model null and no fragment forced by the change-password check.
                model = gson.fromJson(sharedPreferences.getString("login_data", ""), LoginModel.class);
                if (model != null)
                {
                    Statics.model = model;
                    list_main_model = new ArrayList<>();
                    txt_company_name.setText(model.getCname());
                    String cName = model.getCname();

                    // Builds drawer header initials from the first letters of the first two words,
                    // e.g. "North Fleet Systems" gives "N F"; a one-word name such as "Fleet"
                    // gives "F".
                    String[] cnameArray = cName.split(" ");

                    if(cnameArray !=null && cnameArray.length>=2)
                        txt_name.setText(cnameArray[0].substring(0, 1)+" "+cnameArray[1].substring(0, 1));
                    else if(model.getCname() !=null){
                        txt_name.setText(model.getCname().substring(0, 1));
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    void initListener()
    {
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked  }, // checked
                new int[] {}
        };

        int[] colors = new int[] {
                Color.parseColor("#993C4954"),
                Color.parseColor("#5acaff"),
                Color.parseColor("#993C4954"),
        };

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                if(menuItem.isChecked())
                    menuItem.setChecked(false);
                mDrawerLayout.closeDrawers();
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_app);
                // The headings are cleared before every switch, so text set for the previous
                // fragment does not carry over.
                tv_heading.setText("");
                tv_subheading.setText("");


                switch (menuItem.getItemId())
                {


                    case R.id.list_view:
                        FragmentListView fragmentListView = new FragmentListView();
                        launch_fragment(fragmentListView, "Frag_list");
                        break;

                    case R.id.map_view:
                        Fragment fragmentMapView = new FragmentMapView();

                        launch_fragment(fragmentMapView, "Frag_mapshow");
                        break;

                    case R.id.notification:
                        // Same reuse rule as the push path: a visible notification fragment is
                        // refreshed with a null bundle rather than replaced.
                        Fragment fragment =   getSupportFragmentManager().findFragmentById(R.id.frame_app);
                        if(fragment instanceof FragmentNotificationAll){

                            ((FragmentNotificationAll) fragment).updateView(null);


                        }else {
                            Fragment fragmentNotification = new FragmentNotificationAll();



                            launch_fragment(fragmentNotification, "fragmentNotification");
                        }
                        break;

                    case R.id.settings:
                        Fragment fragmentSettings = new FragmentSettings();
                        launch_fragment(fragmentSettings, "FragmentSettings");
                        break;

                    case R.id.vehicle_control:
                        Fragment fragmentVehicleControl = new FragmentVehicleControl();
                        launch_fragment(fragmentVehicleControl, "FragmentVehicleControl");
                        break;

                    case R.id.restart_device:
                        Fragment fragmentRestart = new FragmentRestart();
                        launch_fragment(fragmentRestart, "FragmentRestart");
                        break;


                    case R.id.replay_tracking:
                        Fragment fragmentReplayTracking = new FragmentReplayTracking();
                        launch_fragment(fragmentReplayTracking, "FragmentReplayTracking");
                        break;

                    case R.id.stop_tracking:
                        Fragment fragmentStoptracking = new FragmentStoptracking();
                        launch_fragment(fragmentStoptracking, "FragmentStoptracking");
                        break;
                    case R.id.logout:

                        // Logout is confirmed first; the positive button shows a progress dialog
                        // and calls appLogout, whose reply onReciveApiResult handles and which
                        // also hides the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setMessage(getString(R.string.logout_message));
                        builder.setPositiveButton((getString(R.string.nv_logout)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                CustomProgress.showProgressDialog(HomeActivity.this,getString(R.string.logging_out));
                                mApiCalling.appLogout();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.create().show();
                        break;

                }
                return true;
            }


        });

        // The toggle ties the toolbar's drawer icon to mDrawerLayout; syncState aligns the icon
        // with the drawer's current open or closed state.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer);

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);

        mActionBarDrawerToggle.syncState();

        setupNavigationListner();
    }




    private void setupNavigationListner()
    {
        try
        {
            // Fires after each commit that changes the back stack, meaning every launch_fragment
            // call and every pop, so toolbar state always follows the fragment now in frame_app.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged()
                {

                    Utils.HideKeyboardMain(HomeActivity.this,txt_rightMenu);
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_app);
                    Log.d(TAG,"back stack change called");

                    // Triggers the options menu callbacks again, so the auto reload, notification
                    // settings and drawer item visibility are recomputed for the new fragment.
                    invalidateOptionsMenu();

                    if (fragment instanceof FragmentListView)
                    {
                        // For the list and map views, setshow recomputes isShow and the Show text
                        // from the shared vehicle list.
                        setshow(list_main_model);
                        imgMainLogo.setVisibility(View.VISIBLE);
                        getSupportActionBar().setTitle(null);
                    }
                    else if (fragment instanceof FragmentMapView)
                    {
                        setshow(list_main_model);
                        imgMainLogo.setVisibility(View.VISIBLE);
                        getSupportActionBar().setTitle(null);
                    }
                    else if(fragment instanceof FragmentDetailMap || fragment instanceof FragmentVehichleSummary || fragment instanceof FragmentTrackingHistory || fragment instanceof FragmentDistance)
                    {
                        imgMainLogo.setVisibility(View.VISIBLE);
                        getSupportActionBar().setTitle(null);
                    }
                    else
                    {
                        // Every other fragment hides the Show text and logo and names itself
                        // through the action bar title instead.
                        txt_rightMenu.setVisibility(View.GONE);
                        imgMainLogo.setVisibility(View.GONE);

                        if(fragment instanceof FragmentSettings){
                            getSupportActionBar().setTitle(getString(R.string.nv_settings));
                        }
                        else if(fragment instanceof FragmentNotificationSettings){
                            getSupportActionBar().setTitle(getString(R.string.notification_setting));
                        }else if(fragment instanceof FragmentVehicleControl){
                            getSupportActionBar().setTitle(getString(R.string.nv_vehicle_control));
                        }else if(fragment instanceof FragmentRestart){
                            getSupportActionBar().setTitle(getString(R.string.nv_restart_device));
                        }else if(fragment instanceof FragmentStoptracking){
                            getSupportActionBar().setTitle(getString(R.string.nv_stop_tracking));
                        }else if(fragment instanceof FragmentNotificationAll){
                            getSupportActionBar().setTitle(getString(R.string.notification));
                        }else if(fragment instanceof FragmentNotificationRules){
                            getSupportActionBar().setTitle(getString(R.string.notification_rules));
                        }else if(fragment instanceof FragmentChangePassword){
                            getSupportActionBar().setTitle(getString(R.string.change_pass_text));
                        }else if(fragment instanceof FragmentReplayTracking){
                            getSupportActionBar().setTitle(getString(R.string.nv_stop_replay_tracking));
                        }
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        try
        {
            // The drawer menu is changed here, not the options menu. While the password change is
            // pending, every item except the last is hidden, and the last item's visibility is
            // left as it was.
            Menu navigationViewMenu = mNavigationView.getMenu();

               Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_app);

                if(fragment instanceof FragmentChangePassword){
                    for (int i=0;i<navigationViewMenu.size()-1;i++){
                        MenuItem menuItem = navigationViewMenu.getItem(i);
                        menuItem.setVisible(false);
                    }

                }else{
                    for (int i=0;i<navigationViewMenu.size()-1;i++){
                        MenuItem menuItem = navigationViewMenu.getItem(i);
                        menuItem.setVisible(true);
                    }

                    // Once all items are visible again, set_view hides whichever of the list/map
                    // pair is already on screen.
                    set_view();
                }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d(TAG,"on new intent called");

        try {


            Bundle b = intent.getExtras();

            // Without extras or the pushnotification key, the call chain throws inside the try and
            // the intent is ignored.
            String cal_from = b.getString("pushnotification");
            if(cal_from.equalsIgnoreCase("yes"))
            {

                if(Statics.model!=null)
                {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_app);
                    // This mirrors the push handling in onCreate: the visible notification
                    // fragment is refreshed with fromNotification 3, or a new one is launched with
                    // these extras.
                    if(fragment instanceof FragmentNotificationAll){

                        b.putInt("fromNotification", 3);

                        ((FragmentNotificationAll) fragment).updateView(b);


                    }else {
                        Fragment fragmentNotification = new FragmentNotificationAll();
                        b.putInt("fromNotification", 3);
                        fragmentNotification.setArguments(b);
                        launch_fragment(fragmentNotification, "fragmentNotification");

                    }
                }
                else
                {
                    Intent intent1=new Intent(this, MainActivity.class);
                    startActivity(intent1);
                    finish();
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Every call replaces frame_app and adds one back stack entry, e.g. list then settings leaves
     * two entries, and one back press pops settings and restores the list.
     */
    public void launch_fragment(Fragment fragment, String tag)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.frame_app, fragment, tag).commit();
    }

    /**
     * Hides the drawer item for whichever of list or map is on screen and shows the other. For any
     * other fragment it follows the saved mode, and an empty or unknown mode leaves both items
     * unchanged.
     */
    public void set_view()
    {
        Log.d(TAG,"set view called"+isShow);
        try
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_app);
            Menu navigationViewMenu = mNavigationView.getMenu();
            Log.d(TAG,"set view called false");

            if (fragment instanceof FragmentListView)//fragment is list view
            {
                Log.d(TAG,"list view fragment here");

                MenuItem listView = navigationViewMenu.findItem(R.id.list_view);
                listView.setVisible(false);

                MenuItem mapView = navigationViewMenu.findItem(R.id.map_view);
                mapView.setVisible(true);

            }
            else if (fragment instanceof FragmentMapView)//fragment is map view
            {
                Log.d(TAG,"map view fragment here");
                MenuItem listView = navigationViewMenu.findItem(R.id.list_view);
                listView.setVisible(true);

                MenuItem mapView = navigationViewMenu.findItem(R.id.map_view);
                mapView.setVisible(false);
            }
            else
            {
                Log.d(TAG,"both in else");
                //neither list view nor map view is shown, follow the saved mode
                String mode = this.getPreferences(Context.MODE_PRIVATE).getString(getResources().getString(R.string.mode),"");

                if (mode.equalsIgnoreCase(getResources().getString(R.string.inmap)))
                {
                    MenuItem listView = navigationViewMenu.findItem(R.id.list_view);
                    listView.setVisible(false);

                    MenuItem mapView = navigationViewMenu.findItem(R.id.map_view);
                    mapView.setVisible(true);
                }
                else if (mode.equalsIgnoreCase(getResources().getString(R.string.inlist)))
                {
                    MenuItem listView = navigationViewMenu.findItem(R.id.list_view);
                    listView.setVisible(true);

                    MenuItem mapView = navigationViewMenu.findItem(R.id.map_view);
                    mapView.setVisible(false);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The Show text is shown only while the list view is current, even when isShow is true.
     */
    public void show_view()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_app);

        if (fragment instanceof FragmentListView)
        {
            txt_rightMenu.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_rightMenu.setVisibility(View.GONE);
        }
    }

    public void menu_view()
    {
        txt_rightMenu.setVisibility(View.GONE);

        set_view();
    }

    /**
     * The removal commit and popBackStack are both queued, and the pop also drops the most recent
     * back stack entry.
     */
    public void removeFragment(Fragment fragment)
    {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commit();
        fragmentManager.popBackStack();
    }

    /**
     * Empties the shared vehicle list and relaunches the view for the saved mode as a new back
     * stack entry; an empty or unknown mode only clears the list.
     */
    public void showVehicles()
    {
        list_main_model.clear();
        Log.d(TAG,"HomeActivity.list_main_model list size"+list_main_model.size());
        String mode = this.getPreferences(Context.MODE_PRIVATE).getString(getResources().getString(R.string.mode),"");
        Menu navigationViewMenu = mNavigationView.getMenu();

        if (mode.equalsIgnoreCase(getResources().getString(R.string.inmap)))
        {
            MenuItem listView = navigationViewMenu.findItem(R.id.list_view);
            listView.setVisible(false);

            MenuItem mapView = navigationViewMenu.findItem(R.id.map_view);
            mapView.setVisible(true);

            Fragment mapFragment = new FragmentMapView();
            launch_fragment(mapFragment, "Frag_mapshow");
        }
        else if (mode.equalsIgnoreCase(getResources().getString(R.string.inlist)))
        {
            MenuItem listView = navigationViewMenu.findItem(R.id.list_view);
            listView.setVisible(false);

            MenuItem mapView = navigationViewMenu.findItem(R.id.map_view);
            mapView.setVisible(true);

            FragmentListView fragment = new FragmentListView();
            launch_fragment(fragment, "Frag_list");
        }
    }

    /**
     * Scans for the first checked vehicle, e.g. three vehicles with only the second checked gives
     * isShow true and shows the Show text; an empty list gives isShow false.
     */
    public void setshow(List<VehicleListModel>list)
    {
        Log.d(TAG,"set show called"+list.size());
        boolean bool = false;
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).isIscheck())
            {
                bool = true;
                break;
            }
        }

        // The false branch's menu_view already runs set_view, so set_view runs twice on that path;
        // on the true path it runs only at the end.
        if (bool == true)
        {
            isShow = true;
            show_view();

        }
        else if (bool == false)
        {
            isShow = false;
            menu_view();
        }
        set_view();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem_selected)
    {

        switch (menuItem_selected.getItemId())
        {


            // The toolbar home button follows the same rules as the device back button.
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            case R.id.auto_reload:
            {
                Fragment fragment =   getSupportFragmentManager().findFragmentById(R.id.frame_app);
                if(fragment instanceof FragmentDetailMap)
                {

                    // The icon is chosen from the current onRefresh value before callReload runs,
                    // using the opposite mapping to onCreateOptionsMenu: false gives the coloured
                    // icon here and the gray one there.
                    if (!FragmentDetailMap.onRefresh){
                        menuItem_selected.setIcon(R.drawable.ic_auto_reload);
                    }else {
                        menuItem_selected.setIcon(R.drawable.ic_auto_reload_gray);
                    }

                    ((FragmentDetailMap) fragment).callReload();
                }


                return true;


            }
            case R.id.notification_settings:
            {
                Fragment fragmentNotificationSettiingsFrag = new FragmentNotificationSettings();
                // Settings are shown through Utils.ShowFragment rather than launch_fragment, under
                // the tag fragmentNotificationSettings.
                Utils.ShowFragment(fragmentNotificationSettiingsFrag,R.id.frame_app,null,this,"fragmentNotificationSettings");


                return true;


            }

        }
        return super.onOptionsItemSelected(menuItem_selected);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.d(TAG,"onCreateOptionsMenu called");
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The menu is re-inflated on every invalidateOptionsMenu call, so visibility below is
        // decided each time from the fragment currently in frame_app.
        mOptionsMenu = menu;
        if(mOptionsMenu !=null)
        {
            Log.d(TAG,"1 moptions menu is not null");
            final MenuItem auto_reload_item = mOptionsMenu.findItem(R.id.auto_reload);
            MenuItem notification_settings = mOptionsMenu.findItem(R.id.notification_settings);

            Fragment fragment =   getSupportFragmentManager().findFragmentById(R.id.frame_app);
            // Only FragmentDetailMap shows auto reload, and only FragmentNotificationAll can show
            // notification settings; every other fragment, or an empty container, hides both.
            if(fragment instanceof FragmentDetailMap)
            {
                Log.d(TAG,"FragmentDetailMap instanse is not null");

                auto_reload_item.setVisible(true);
                notification_settings.setVisible(false);
                if (!FragmentDetailMap.onRefresh){
                    auto_reload_item.setIcon(R.drawable.ic_auto_reload_gray);
                }else {
                    auto_reload_item.setIcon(R.drawable.ic_auto_reload);
                }
            }
            else if(fragment instanceof FragmentNotificationAll){

                auto_reload_item.setVisible(false);
                if(mShow){
                    notification_settings.setVisible(true);
                }else {
                    notification_settings.setVisible(false);
                }
            }else {
                Log.d(TAG,"Fragmentinstanse is null"+fragment);
                notification_settings.setVisible(false);
                auto_reload_item.setVisible(false);

            }
        }



        return true;
    }



    /**
     * Back handling depends on the fragment in frame_app and on the saved mode. An open drawer
     * is closed first. FragmentChangePassword closes the activity. FragmentNotificationAll pops
     * only when more than one entry is stacked and otherwise launches the view of the saved mode.
     * For the list and map views, back finishes when that view matches the saved mode, and pops
     * otherwise.
     */
    @Override
    public void onBackPressed()
    {

        String mode = this.getPreferences(Context.MODE_PRIVATE).getString(getResources().getString(R.string.mode),"");
        int backNo = getSupportFragmentManager().getBackStackEntryCount();

        Fragment fragment =   getSupportFragmentManager().findFragmentById(R.id.frame_app);

        if (mDrawerLayout.isDrawerOpen(Gravity.START))
        {
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        else if(fragment instanceof FragmentChangePassword)
        {
            finish();
        }
        else if(fragment instanceof FragmentNotificationAll)
        {

               // Example: when the notification fragment was the first thing launched, backNo is
               // 1, so it is replaced by the saved-mode view instead of being popped off an
               // otherwise empty stack.
               if(backNo >1 )
               {
                   super.onBackPressed();
               }
               else {
                   // Only inmap selects the map; an empty or inlist mode falls to the list view.
                   if(mode.equalsIgnoreCase(getResources().getString(R.string.inmap)))
                   {
                       Fragment fragment1 = new FragmentMapView();
                       launch_fragment(fragment1, "Frag_mapshow");
                   }
                   else {
                       FragmentListView fragment1 = new FragmentListView();
                       launch_fragment(fragment1, "Frag_list");
                   }
               }


        }
        else if (fragment instanceof FragmentListView)
        {
            // The two views differ when isShow is true: from the list, back finishes regardless of
            // mode, while from the map it pops.
            if (!isShow)
            {
                if (mode.equalsIgnoreCase(getResources().getString(R.string.inlist)))
                {
                    finish();
                }
                else
                    {
                        super.onBackPressed();
                    }
            }
            else
            {
                finish();
            }
        }
        else if (fragment instanceof FragmentMapView)
        {
            if (!isShow)
            {
                if (mode.equalsIgnoreCase(getResources().getString(R.string.inmap)))
                {
                    finish();
                }
                else
                    {
                        super.onBackPressed();
                    }
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The list is static and outlives this instance, so it is emptied here rather than left
        // holding the old data.
        if (list_main_model != null)
            list_main_model.clear();
    }

    /**
     * Stores the flag and rebuilds the options menu, so the notification settings item follows it
     * while FragmentNotificationAll is shown.
     */
    public void onUpdateNotifiationIcon(boolean is_show)
    {
        Log.d(TAG,"is show"+is_show);
        this.mShow = is_show;
        invalidateOptionsMenu();
    }

    @Override
    public void onReciveApiResult(String apiName, String response)
    {
        Log.d(TAG,"api name"+apiName+" res"+response);
        // The progress dialog is hidden for every reply, whichever API it belongs to.
        CustomProgress.hideProgressDialog(this);
        if(response!=null){

            try
            {
                if(!response.isEmpty())
                {
                    // Session check: the reply is read as a JSON array, and an is_login of 0 in
                    // its first object shows the expiry alert, logs out on OK and returns before
                    // parsing. A reply that is not such an array throws, is caught, and falls
                    // through to the Parser.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject session = jsonArray.getJSONObject(0);
                    if(session!=null)
                    {
                        if(session.getInt("is_login") == 0)
                        {
                            Myalert.alert(HomeActivity.this,getString(R.string.session_expired), new Myalert.OkListener() {
                                @Override
                                public void onOkClicked()
                                {
                                    CustomProgress.showProgressDialog(HomeActivity.this,getString(R.string.logging_out));
                                    mApiCalling.appLogout();

                                }
                            });
                            return;
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }


            Parser parser = new Parser(this,response,null);

            // Only the logout reply is acted on; any parseLogout result other than 1 leaves the
            // user signed in on this screen.
            if(apiName.equalsIgnoreCase(getString(R.string.api_logout))){

                int number = parser.parseLogout();
                if (number == 1)
                {
                    set_view();

                    // Clears the signed-in flag and the stored login JSON in the default
                    // preferences, so the next init finds no usable login.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putBoolean(getResources().getString(R.string.is_logged_in), false);
                    editor.putString("login_data","");
                    editor.commit();


                    App_SharedPreferences app_sharedPreferences = new App_SharedPreferences(HomeActivity.this,null);
                    // set_token is reset in the app's own preference helper before MainActivity is
                    // started and this activity finishes.
                    app_sharedPreferences.putBooleanValue("set_token",false);

                    startActivity(new Intent(HomeActivity.this,MainActivity.class));
                    finish();

                }

            }
        }
    }

    /**
     * The three-argument reply and both error callbacks are empty, so failures reported through
     * them leave any progress dialog on screen.
     */
    @Override
    public void onReciveApiResult(String apiName, String response, String extra) {

    }

    @Override
    public void onErorr(String apiName, String error) {

    }

    @Override
    public void onErorr(String apiName, String error, String extra) {

    }
}
