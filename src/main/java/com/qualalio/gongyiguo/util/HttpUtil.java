/*
 * Classifies the device's current connection as Wi-Fi, other network or none, using the Android
 * ConnectivityManager.
 */
package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class HttpUtil {


    public static int WAP_INT = 1;//wap
    public static int NET_INT = 2;//net
    public static int WIFI_INT = 3;//wifi
    public static int NONET_INT = 4;//no net


    /**
     * Returns NONET_INT when the service is unobtainable, there is no active network or it is
     * unavailable; a type name of "WIFI" gives WIFI_INT and every other type NET_INT. WAP_INT is
     * never returned here.
     */
    public static int getNetType(Context context) {

        ConnectivityManager conn = null;
        try {
            conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (conn == null) {
            return NONET_INT;
        }
        NetworkInfo info = conn.getActiveNetworkInfo();

        if (info == null) {
            return NONET_INT;
        }

        boolean isNetWorkAvailable = info.isAvailable();

        if (!isNetWorkAvailable) {
            return NONET_INT;
        }

        if (info.getTypeName().equals("WIFI")) {
            return WIFI_INT;
        }

        return NET_INT;
    }


    private static Uri APN_URI = null;
}
