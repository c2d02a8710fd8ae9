package com.vivo.unionsdk.cmd;

/**
 * Stand-in for the vivo union SDK's command that hands the channel info to the vivo service app.
 */
public class SendChannelInfoCommand extends Command {

    public void setParams(String channelInfo) {
        params.put("channelInfo", channelInfo);
    }
}
