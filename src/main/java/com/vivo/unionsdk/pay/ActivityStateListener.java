/*
 * Turns lifecycle state codes from ActivityLifecycle into checks on UnionManager, and starts,
 * stops or cancels its delayed check according to currentMode.
 */
package com.vivo.unionsdk.pay;

class ActivityStateListener implements ActivityLifecycle.StateCallback {

    final UnionManager manager;

    ActivityStateListener(UnionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 4:
                // On state 4 a running delayed check is cancelled in modes 0 and 1 before the
                // immediate check; only mode 0 starts it again.
                if ((this.manager.currentMode == 0 ||
                        this.manager.currentMode == 1) && this.manager.delayedCheck.isRunning()) {
                    this.manager.delayedCheck.cancel();
                }
                this.manager.checkNow("[Activity Resume]");
                if (this.manager.currentMode == 0) {
                    this.manager.delayedCheck.start();
                }
                break;
            case 5:
                this.manager.scheduleCheck(200L, "[Activity Stop]");
                if (this.manager.currentMode == 0) {
                    this.manager.delayedCheck.stop();
                }
                break;
            case 6:
                // State 6 posts a DelayedCheckTask after 200 ms on the manager's handler; unlisted
                // states are ignored.
                this.manager.handler.postDelayed(new DelayedCheckTask(this), 200L);
                break;
        }
    }
}
