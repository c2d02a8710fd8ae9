/*
 * Receives the verifier's result and writes it into the manager's shared channelStatus field, then
 * posts the result to every waiting callback.
 */
package com.vivo.unionsdk.channel;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.report.EventReporter;

/**
 * Stores the verification status, reports unexpected statuses and notifies the waiting callbacks.
 */
class ChannelReadHandler implements ChannelInfoManager.ReadCallback {

    final ChannelInfoManager manager;

    ChannelReadHandler(ChannelInfoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChannelRead(int readStatus, String channelInfo) {
        // Read status 0 gives 2, 1 gives 1, and anything else gives 0 plus event "9019". Only 1 is
        // persisted, so other outcomes are verified again on a later request.
        switch (readStatus) {
            case 0:
                manager.channelStatus = 2;
                break;
            case 1:
                manager.channelStatus = 1;
                SdkPreferences.getInstance(manager.context).saveChannelStatus(1);
                break;
            default:
                manager.channelStatus = 0;
                // error report
                EventReporter.report(manager.context, "9019", String.valueOf(readStatus));
                break;
        }

        // notify requesters
        manager.notifyCallbacks(channelInfo);
    }
}
