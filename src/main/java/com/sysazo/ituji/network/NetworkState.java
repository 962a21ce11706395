/*
 * Checks for an active network connection. When one is found, it records in two static fields
 * whether it runs over Wi-Fi or mobile data: its own NETWORK_NAME and Configs.netname.
 */
package com.sysazo.ituji.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sysazo.ituji.tools.Configs;

/**
 * 网络状态
 */
public class NetworkState {

    /**
     * Starts as "unknown" and changes only when isAvailable finds a connection; a failed check
     * leaves the last value in place.
     */
    public static String NETWORK_NAME = "unknown";

    /**
     * 判断网络连接情况,有连接时记录网络类型名称.
     */
    public static boolean isAvailable(final Context context) {

        // Stays false when the service is missing, when there is no active network or when the
        // network is not connected; then neither name field is touched.
        boolean available = false;

        // The connectivity manager.
        final ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cManager != null) {

            final NetworkInfo netInfo = cManager.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnected()) {

                available = true;
                // Can be the empty string when the active network is neither Wi-Fi nor mobile.
                NETWORK_NAME = getTypeName(cManager);
                Configs.netname = NETWORK_NAME;
            }
        }

        return available;
    }

    /**
     * 获取网络状态名称.
     */
    private static String getTypeName(final ConnectivityManager cManager) {

        String typeName = "";

        // Wi-Fi takes precedence over mobile when both are connected or connecting. A missing
        // NetworkInfo leaves a state of UNKNOWN, which matches neither branch.
        NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;

        if (cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {

            wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }

        NetworkInfo.State gprs = NetworkInfo.State.UNKNOWN;

        if (cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {

            gprs = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }

        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {

            typeName = "WIFI";

        } else if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {

            typeName = "MOBILE";
        }

        return typeName;
    }

}
