package com.vivo.sdkplugin.account;

/**
 * Stand-in for the vivo service app's signed-in account.
 */
public class PluginAccount {

    private String uid;

    public String getUid() {
        return uid;
    }
}
