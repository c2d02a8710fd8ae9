/*
 * When run, asks UnionManager for an exit check on its package with zero delay, tagged as a JVM
 * exit.
 */
package com.vivo.unionsdk.pay;

import com.vivo.unionsdk.utils.LOG;

class ExitHookTask implements Runnable {

    final UnionManager manager;

    ExitHookTask(UnionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        LOG.i("UnionManager", "HookThread: system exit!");
        this.manager.exitCheck(this.manager.packageName, 0L, "[JVM Exit]");
    }
}
