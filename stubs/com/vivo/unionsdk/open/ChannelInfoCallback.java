package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's channel info callback.
 */
public interface ChannelInfoCallback {

    void onReadResult(String channelInfo);
}
