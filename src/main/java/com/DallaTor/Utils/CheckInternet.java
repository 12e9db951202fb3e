/*
 * Stores in isConnected whether an active, connected network exists. isConnected stays false until
 * isNetworkAvailable is called and is not updated afterwards.
 */
package com.DallaTor.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Asks ConnectivityManager for the active network. Offline, it tells the user on that activity.
 */
public class CheckInternet {
    public boolean isConnected;

    public void isNetworkAvailable(Context context, Activity activity) {
        // context supplies the system service, while activity only hosts the toast.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        isConnected = info != null && info.isConnected();
        if (!isConnected) {
            Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }
}
