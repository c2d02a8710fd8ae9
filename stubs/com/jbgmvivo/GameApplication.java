package com.jbgmvivo;

import android.app.Application;

import com.vivo.unionsdk.pay.UnionManager;

/**
 * Stand-in for the vivo channel library's Application: its onCreate initialises the vivo SDK
 * stand-in.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UnionManager.getInstance().init(this);
    }
}
