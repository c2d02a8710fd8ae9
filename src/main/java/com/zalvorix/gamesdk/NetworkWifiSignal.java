/*
 * Keeps the latest Wi-Fi signal level, from 0 to 4, as a static string updated by one shared
 * receiver whenever the RSSI-change broadcast arrives. Regist and Unregist attach and detach that
 * receiver, and GetWifiSignal only reads the stored value.
 */
package com.zalvorix.gamesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkWifiSignal extends BroadcastReceiver {

    private static NetworkWifiSignal _instance;

    private static String wifiSignal;
    private int level;
    private static NetworkWifiSignal getInstance() {
        if (_instance == null) {
            _instance = new NetworkWifiSignal();
        }
        return _instance;
    }

    public static void Regist(Context context)
    {
        // 注册广播
        context.registerReceiver(getInstance(), new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    }
    public static void Unregist(Context context)
    {
        // Nothing is unregistered if Regist never created the instance.
        if(_instance!=null)
        {
            context.unregisterReceiver(_instance);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // RSSI is bucketed into 5 levels, 0 for weakest and 4 for strongest.
        level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
        wifiSignal = String.valueOf(level);
    }

    /**
     * Returns null until the first broadcast has been received.
     */
    public static String GetWifiSignal()
    {
        return wifiSignal;
    }
}
