/*
 * Runs one payment request against UnionManager. When connected, it clears the pending marker,
 * runs the second-verify and pay checks, and registers the callback. It then builds a JumpCommand
 * whose code depends on the pay info and the installed plugin's version, records the pay info,
 * sends the command and reports the event. When not connected, it stores the whole request in the
 * manager's pending fields with pendingType 1 and calls handleNotReady.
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

class PayTask implements Runnable {

    final UnionManager manager;
    final VivoPayInfo payInfo;
    final Activity activity;
    final VivoPayCallback callback;

    PayTask(UnionManager manager, VivoPayInfo payInfo, Activity activity, VivoPayCallback callback) {
        this.manager = manager;
        this.payInfo = payInfo;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.manager.isConnected()) {
            // Marks that no request is waiting, since this one is being handled now.
            this.manager.pendingType = -1;
            if (this.payInfo.hasSecondNum()) {
                // The second verification runs only when the pay info has a second number. A
                // failed check returns before any callback is registered.
                if (!this.manager.payHelper.checkSecondVerify(this.activity)) return;
            }

            if (!this.manager.payHelper.checkPay(this.activity, this.payInfo, this.callback, this.manager.currentMode))
                return;

            this.manager.prepareJump();

            // The callback is registered before the command is sent, keyed by getCallbackKey.
            this.manager.payCallbacks.put(this.payInfo.getCallbackKey(), this.callback);

            JumpCommand jc;
            // Example: withhold pay uses code 45 at any version. With no ext uid and no openid,
            // version 1400 uses code 27 after unitConvert, and 1500 uses code 39. With either id
            // present, code 3 is used.
            int pluginVersion = Helpers.getAppVersionCode(this.manager.context, "com.vivo.sdkplugin");

            if (this.payInfo.isWithHoldPay()) {
                jc = new JumpCommand(this.activity, 45, this.manager.buildPayParams(this.payInfo));
            } else {
                if (TextUtils.isEmpty(this.payInfo.getExtUid()) && TextUtils.isEmpty(this.payInfo.getAccessOpenid())) {
                    /**
                     * 兼容版本
                     */
                    if (pluginVersion < 1500) {

                        // Amounts are converted only on this older path, and before toMapParams
                        // reads them.
                        payInfo.unitConvert();
                        PayAgent pa = this.manager.agentHolder.getPayAgent();
                        if (pa instanceof PluginPayAgent) {
                            ((PluginPayAgent) pa).setPayType(0);
                            jc = new JumpCommand(this.activity, 27, payInfo.toMapParams());
                        } else {
                            jc = null;
                        }
                    } else {
                        jc = new JumpCommand(this.activity, 39, payInfo.toMapParams());
                    }
                } else {
                    if (pluginVersion < 1500) {
                        // SDK Server低版本之前的处理
                        int type = this.manager.currentMode != -1 ? this.manager.currentMode : 1;
                        PayAgent payAgent = this.manager.agentHolder.getPayAgent();
                        if (payAgent instanceof PluginPayAgent) {
                            ((PluginPayAgent) payAgent).setPayType(type);
                        }
                    }
                    Map params = this.manager.buildPayParams(this.payInfo);
                    jc = new JumpCommand(this.activity, 3, params);
                }
            }

            // Recording, sending and reporting happen after every branch once the checks pass.
            this.manager.recordPayInfo(this.payInfo);
            CommandClient.getInstance().sendCommandToServer(this.activity.getPackageName(), jc);

            // event report
            EventReporter.report(this.activity, this.payInfo);
        } else {
            this.manager.pendingType = 1;
            this.manager.pendingActivity = this.activity;
            this.manager.pendingPayInfo = this.payInfo;
            this.manager.pendingCallback = this.callback;

            this.manager.handleNotReady(this.activity);
        }
    }
}
