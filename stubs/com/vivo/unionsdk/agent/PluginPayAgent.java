package com.vivo.unionsdk.agent;

import com.vivo.unionsdk.utils.LOG;

/**
 * Stand-in for the vivo union SDK's pay agent that pays through the vivo service app.
 */
public class PluginPayAgent implements PayAgent {

    public void setPayType(int payType) {
        LOG.d("PluginPayAgent", "payType=" + payType);
    }
}
