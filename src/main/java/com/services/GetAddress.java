/*
 * Runs as a started service. onStartCommand collects, on the main thread, the vehicles of
 * HomeActivity.list_main_model whose address is empty. A worker thread then posts one form request
 * per vehicle, in list order. Each address found is set on its model through a Handler on the main
 * looper, so the shared models are only changed on that thread, and a final posted task stops the
 * service after the updates queued before it.
 */
package com.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.alvalio.kstechnosoft.HomeActivity;
import com.alvalio.kstechnosoft.R;
import com.model.LoginModel;
import com.model.VehicleListModel;
import com.stats.Statics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Fills in the address of each vehicle of HomeActivity.list_main_model that has none, asking the
 * address API the way the detail screen does, so the vehicle list rows can show it. The requests
 * run on a worker thread; each address is set on the shared model on the main thread, and the
 * service stops itself when all are done.
 */
public class GetAddress extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final LoginModel loginModel = Statics.model;
        // The worker walks this local copy, not the shared list; a vehicle that gets an address
        // elsewhere meanwhile is still requested.
        final ArrayList<VehicleListModel> vehicles = new ArrayList<VehicleListModel>();
        if (HomeActivity.list_main_model != null) {
            for (VehicleListModel vehicle : HomeActivity.list_main_model) {
                if (TextUtils.isEmpty(vehicle.getAddress())) {
                    vehicles.add(vehicle);
                }
            }
        }
        // With no signed-in account or nothing to fill, the service stops at once without starting
        // a thread.
        if (loginModel == null || vehicles.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = getString(R.string.mainurl) + getString(R.string.addressnewurl);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final VehicleListModel vehicle : vehicles) {
                    final String address = requestAddress(url, loginModel, vehicle);
                    // A failed request gives null and leaves that vehicle's address empty; the
                    // loop goes on to the next vehicle.
                    if (address != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                vehicle.setAddress(address);
                            }
                        });
                    }
                }
                // The handler runs posts in order, so stopSelf comes after every address update
                // queued above; with startId it stops only if no later start has arrived.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // START_NOT_STICKY means the service is not restarted for this work if its process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * The address field of the reply's first element, or null when the request or the reply
     * fails.
     */
    private String requestAddress(String url, LoginModel loginModel, VehicleListModel vehicle) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The form carries the account's cid, server_ip and auth_token with the vehicle's id,
            // lat and long; is_valid is always "1".
            params.add(new BasicNameValuePair("cid", loginModel.getCid()));
            params.add(new BasicNameValuePair("vehicle_id", vehicle.getVehicleid()));
            params.add(new BasicNameValuePair("lat", vehicle.getLat()));
            params.add(new BasicNameValuePair("long", vehicle.getLng()));
            params.add(new BasicNameValuePair("server_ip", loginModel.getServer_ip()));
            params.add(new BasicNameValuePair("is_valid", "1"));
            params.add(new BasicNameValuePair("auth_token", loginModel.getAuth_token()));
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse resp = httpclient.execute(httppost);
            String response = EntityUtils.toString(resp.getEntity());
            // Any exception, whether from the network, a reply that is not an array or a missing
            // address field, is printed and turned into null.
            return new JSONArray(response).getJSONObject(0).getString("address");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
