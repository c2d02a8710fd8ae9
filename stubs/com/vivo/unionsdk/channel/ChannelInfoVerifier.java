package com.vivo.unionsdk.channel;

import android.text.TextUtils;

/**
 * Stand-in for the vivo union SDK's channel verification: the verification server is not rebuilt,
 * so on a worker thread a non-empty channel info reads as verified (1), an empty one as not (0).
 */
class ChannelInfoVerifier {

    static void verify(String pkg, final String info, final ChannelInfoManager.ReadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onChannelRead(TextUtils.isEmpty(info) ? 0 : 1, info);
            }
        }, "ChannelInfoVerifier").start();
    }
}
