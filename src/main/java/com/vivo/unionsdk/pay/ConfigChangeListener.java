/*
 * Forwards each configuration change to the server process as a ConfigurationChangedCommand
 * addressed by the app's package name.
 */
package com.vivo.unionsdk.pay;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.ConfigurationChangedCommand;

class ConfigChangeListener implements ComponentCallbacks {

    final UnionManager manager;

    ConfigChangeListener(UnionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // checkState(false) gates the send; when it fails the change is dropped, not queued.
        if (this.manager.checkState(false)) {
            ConfigurationChangedCommand ccc = new ConfigurationChangedCommand();
            CommandClient.getInstance().sendCommandToServer(this.manager.context.getPackageName(), ccc);
        }
    }

    @Override
    public void onLowMemory() {
    }
}
