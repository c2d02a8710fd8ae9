/*
 * Runs one sign-payment request against UnionManager. When connected, it validates the sign info,
 * checks sign support and registers the callback by agreement number. It fills a missing uid from
 * the plugin account, then sends jump code 49. When not connected, it stores the request in the
 * manager with pendingType 5 and calls handleNotReady.
 */
package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.PluginAccount;
import com.vivo.sdkplugin.account.PluginAccountManager;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.JumpCommand;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.utils.LOG;

class SignPayTask implements Runnable {

    final UnionManager manager;
    final SignPayInfo signInfo;
    final SignPayResultCallback callback;
    final Activity activity;

    SignPayTask(UnionManager mgr, SignPayInfo info, SignPayResultCallback callback, Activity activity) {
        this.manager = mgr;
        this.signInfo = info;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.manager.isConnected()) {
            this.manager.pendingType = -1;

            // check sign pay info
            if (!this.signInfo.check()) {
                LOG.d("UnionManager", this.signInfo.toString());
                this.callback.onSignPayResult(-3, null);
                return;
            }

            if (!this.manager.payHelper.checkSign(this.activity)) {
                this.callback.onSignPayResult(-1, null);
                return;
            }

            // sign callback
            this.manager.signCallbacks.put(this.signInfo.getCpAgreementNo(), this.callback);

            // An empty uid is taken from the plugin account for this package when one exists;
            // otherwise it stays empty and is sent as is.
            if (TextUtils.isEmpty(signInfo.getUid())) {
                PluginAccount pluginAccount = PluginAccountManager.getInstance().getAccount(manager.packageName);
                if (null != pluginAccount) {
                    signInfo.setUid(pluginAccount.getUid());
                }
            }

            // send jump command
            JumpCommand jc = new JumpCommand(this.activity, 49, this.signInfo.toMapParams());
            CommandClient.getInstance().sendCommandToServer(this.activity.getPackageName(), jc);
        } else {
            this.manager.pendingType = 5;
            this.manager.pendingActivity = this.activity;
            this.manager.pendingSignInfo = this.signInfo;
            this.manager.pendingSignCallback = this.callback;

            this.manager.handleNotReady(this.activity);
        }
    }

}
