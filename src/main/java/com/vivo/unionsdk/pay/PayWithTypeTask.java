/*
 * Like a plain payment but carries a front pay type. When connected, it computes hasExtUid for the
 * extended checkPay overload, runs the checks and registers the callback. It then picks a jump
 * code from the ids and plugin version, adds frontPayType to the parameters, records the pay info,
 * sends the command and reports the event. When not connected, it stores the request and the pay
 * type in the manager with pendingType 2 and calls handleNotReady.
 */
package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.unionsdk.agent.PayAgent;
import com.vivo.unionsdk.agent.PluginPayAgent;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.JumpCommand;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.Helpers;

import java.util.Map;

class PayWithTypeTask implements Runnable {

    final UnionManager manager;
    final VivoPayInfo payInfo;
    final Activity activity;
    final VivoPayCallback callback;
    final int payType;

    PayWithTypeTask(UnionManager manager, VivoPayInfo payInfo, Activity activity, VivoPayCallback callback, int payType) {
        this.manager = manager;
        this.payInfo = payInfo;
        this.activity = activity;
        this.callback = callback;
        this.payType = payType;
    }

    @Override
    public void run() {
        if (this.manager.isConnected()) {
            this.manager.pendingType = -1;
            // Computed before the checks because the extended checkPay overload takes it along
            // with the pay type and current mode.
            boolean hasExtUid = !TextUtils.isEmpty(this.payInfo.getExtUid());

            if (this.payInfo.hasSecondNum()) {
                // A failed second verification returns early with no callback registered.
                if (!this.manager.payHelper.checkSecondVerify(this.activity)) return;
            }

            if (!this.manager.payHelper.checkPay(this.activity, this.payInfo, this.callback, this.payType, this.manager.currentMode, hasExtUid))
                return;

            this.manager.prepareJump();

            this.manager.payCallbacks.put(this.payInfo.getCallbackKey(), this.callback);
            JumpCommand jc;

            /**
             * 老版本依旧走老流程
             */
            if (TextUtils.isEmpty(this.payInfo.getExtUid()) && TextUtils.isEmpty(this.payInfo.getAccessOpenid())) {
                // Example with payType 3: with no ids, a plugin below 1500 uses code 27 after
                // unitConvert and a plugin at 1500 or above uses code 39. With an id present, code
                // 40 is used only when the agent is a PluginPayAgent. Each path sends frontPayType
                // "3".
                if (Helpers.getAppVersionCode(this.manager.context, "com.vivo.sdkplugin") < 1500) {
                    payInfo.unitConvert();
                    Map params = payInfo.toMapParams();
                    params.put("frontPayType", String.valueOf(this.payType));

                    PayAgent pa = this.manager.agentHolder.getPayAgent();
                    if (pa instanceof PluginPayAgent) {
                        ((PluginPayAgent) pa).setPayType(0);
                        jc = new JumpCommand(this.activity, 27, params);
                    } else {
                        jc = null;
                    }
                } else {
                    Map params = payInfo.toMapParams();
                    params.put("frontPayType", String.valueOf(this.payType));
                    jc = new JumpCommand(this.activity, 39, params);
                }
            } else {
                PayAgent pa = this.manager.agentHolder.getPayAgent();
                Map params = this.manager.buildPayParams(this.payInfo);
                params.put("frontPayType", String.valueOf(this.payType));

                if (pa instanceof PluginPayAgent) {
                    jc = new JumpCommand(this.activity, 40, params);
                } else {
                    jc = null;
                }
            }

            this.manager.recordPayInfo(this.payInfo);
            CommandClient.getInstance().sendCommandToServer(this.activity.getPackageName(), jc);
            EventReporter.report(this.activity, this.payInfo);
        } else {
            // pendingPayType is kept as well, so the stored request holds everything this task was
            // built with.
            this.manager.pendingType = 2;
            this.manager.pendingActivity = this.activity;
            this.manager.pendingPayInfo = this.payInfo;
            this.manager.pendingCallback = this.callback;
            this.manager.pendingPayType = this.payType;

            this.manager.handleNotReady(this.activity);
        }
    }
}
