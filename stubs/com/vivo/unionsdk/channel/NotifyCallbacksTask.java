package com.vivo.unionsdk.channel;

import com.vivo.unionsdk.open.ChannelInfoCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vivo union SDK's notification task: hands the channel info to each callback
 * registered with the manager, then removes those it called.
 */
class NotifyCallbacksTask implements Runnable {

    private final ChannelInfoManager manager;
    private final String channelInfo;

    NotifyCallbacksTask(ChannelInfoManager manager, String channelInfo) {
        this.manager = manager;
        this.channelInfo = channelInfo;
    }

    @Override
    public void run() {
        List called = new ArrayList(manager.callbacks);
        for (Object callback : called) {
            ((ChannelInfoCallback) callback).onReadResult(channelInfo);
        }
        manager.callbacks.removeAll(called);
    }
}
