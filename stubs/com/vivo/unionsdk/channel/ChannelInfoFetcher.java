package com.vivo.unionsdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.LOG;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Stand-in for the vivo union SDK's channel reader: on a worker thread, the channel identifier is
 * the zip comment of the installed APK; null when there is none or the APK can't be read.
 */
class ChannelInfoFetcher {

    static void fetch(final Context context, final ChannelInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String info = null;
                try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
                    info = apk.getComment();
                } catch (IOException e) {
                    LOG.d("ChannelInfoFetcher", "can't read the apk: " + e.getMessage());
                }
                callback.onReadResult(TextUtils.isEmpty(info) ? null : info);
            }
        }, "ChannelInfoFetcher").start();
    }
}
