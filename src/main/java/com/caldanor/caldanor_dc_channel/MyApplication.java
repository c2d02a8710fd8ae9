/*
 * Application start-up that only runs GameApplication's own onCreate.
 */
package com.caldanor.caldanor_dc_channel;

import com.jbgmvivo.GameApplication;

public class MyApplication extends GameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
