package com.vivo.unionsdk.pay;

import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.ShowSecretaryCommand;

/**
 * Sends ShowSecretaryCommand only when checkState(false) passes and payHelper reports support.
 * Otherwise it does nothing.
 */
class ShowSecretaryTask implements Runnable {

    final UnionManager manager;

    ShowSecretaryTask(UnionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.checkState(false) && this.manager.payHelper.isSupported()) {
            ShowSecretaryCommand ssc = new ShowSecretaryCommand();
            CommandClient.getInstance().sendCommandToServer(this.manager.packageName, ssc);
        }
    }
}
