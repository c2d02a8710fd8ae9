package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for the vivo union SDK's activity watcher: hands on resumed (4), stopped (5) and
 * destroyed (6).
 */
class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    interface StateCallback {
        void onStateChanged(int state);
    }

    private final StateCallback callback;

    ActivityLifecycle(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        callback.onStateChanged(4);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        callback.onStateChanged(5);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        callback.onStateChanged(6);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
