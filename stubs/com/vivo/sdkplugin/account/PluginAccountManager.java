package com.vivo.sdkplugin.account;

/**
 * Stand-in for the vivo service app's account manager: sign-in is not rebuilt, so no account is
 * signed in.
 */
public class PluginAccountManager {

    private static final PluginAccountManager INSTANCE = new PluginAccountManager();

    public static PluginAccountManager getInstance() {
        return INSTANCE;
    }

    public PluginAccount getAccount(String pkg) {
        return null;
    }
}
