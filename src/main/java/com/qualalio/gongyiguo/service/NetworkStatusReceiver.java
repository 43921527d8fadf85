/*
 * Listens for connectivity changes. When the active network is connected, it calls
 * ChatServiceHelper.disconnect with the receiver's context; when no network is usable, it only
 * logs.
 */
package com.qualalio.gongyiguo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qualalio.gongyiguo.util.ChatServiceHelper;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NetworkStatusReceiver", "网络状态已经改变");
        // Other actions delivered to this receiver are ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);      // 获取系统的连接服务
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); // 获取活动网络连接信息
            // getActiveNetworkInfo returns null when there is no active network, so both checks
            // are needed.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                Log.d("NetworkStatusReceiver","当前网络名称：" + activeNetInfo.getTypeName());
                ChatServiceHelper.disconnect(context);
            } else {
                Log.d("NetworkStatusReceiver","网络不可用");
            }
        }
    }

}
