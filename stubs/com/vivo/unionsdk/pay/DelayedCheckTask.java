package com.vivo.unionsdk.pay;

/**
 * Stand-in for the vivo union SDK's check after an activity is destroyed.
 */
class DelayedCheckTask implements Runnable {

    private final ActivityStateListener listener;

    DelayedCheckTask(ActivityStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.checkNow("[Activity Destroy]");
    }
}
