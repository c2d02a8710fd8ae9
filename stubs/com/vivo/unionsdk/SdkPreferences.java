package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the vivo union SDK's preferences: the channel info and its verification status,
 * kept in SharedPreferences.
 */
public class SdkPreferences {

    private final SharedPreferences prefs;

    private SdkPreferences(Context context) {
        prefs = context.getSharedPreferences("vivo_union_sdk", Context.MODE_PRIVATE);
    }

    public static SdkPreferences getInstance(Context context) {
        return new SdkPreferences(context);
    }

    public String getChannelInfo() {
        return prefs.getString("channelInfo", null);
    }

    public void saveChannelInfo(String info) {
        prefs.edit().putString("channelInfo", info).apply();
    }

    public int getChannelStatus() {
        return prefs.getInt("channelStatus", 0);
    }

    public void saveChannelStatus(int status) {
        prefs.edit().putInt("channelStatus", status).apply();
    }
}
