/*
 * Runs one recharge request against UnionManager. When connected, it gives the recharge a
 * transaction number from a shared counter, registers the callback under it and either jumps with
 * code 13 or, on an older plugin, answers at once with result -1. When not connected, it stores
 * the activity, recharge info and callback in the manager and calls handleNotReady.
 */
package com.vivo.unionsdk.pay;

import android.app.Activity;

import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.JumpCommand;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.utils.Helpers;

import java.util.Map;

class RechargeTask implements Runnable {

    final UnionManager manager;
    final VivoRechargeInfo rechargeInfo;
    final VivoPayCallback callback;
    final Activity activity;

    RechargeTask(UnionManager manager, VivoRechargeInfo rechargeInfo, VivoPayCallback callback, Activity activity) {
        this.manager = manager;
        this.rechargeInfo = rechargeInfo;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.manager.isConnected()) {
            this.manager.pendingType = -1;
            // set transNo
            rechargeInfo.setTransNo(String.valueOf(UnionManager.transNoSeed++));
            Map params = this.rechargeInfo.toMapParams();

            this.manager.payCallbacks.put(this.rechargeInfo.getTransNo(), this.callback);

            // Flags the parameter map as a recharge.
            params.put("isRecharge", String.valueOf(true));

            // Below plugin version 622 the callback gets result -1 with an OrderResultInfo holding
            // only the transaction number. It is then removed so no entry stays registered.
            if (Helpers.getAppVersionCode(this.activity, "com.vivo.sdkplugin") < 622) {
                // 不支持此功能
                final String transNo = this.rechargeInfo.getTransNo();

                OrderResultInfo info = new OrderResultInfo.Builder().transNo(transNo).build();
                this.manager.notifyPayResult(-1, info, this.manager.payCallbacks.get(transNo));
                this.manager.payCallbacks.remove(transNo);
            } else {
                JumpCommand jc = new JumpCommand(this.activity, 13, params);
                CommandClient.getInstance().sendCommandToServer(this.activity.getPackageName(), jc);
            }
        } else {
            this.manager.pendingActivity = this.activity;
            this.manager.pendingRechargeInfo = this.rechargeInfo;
            this.manager.pendingCallback = this.callback;

            this.manager.handleNotReady(this.activity);
        }
    }
}
