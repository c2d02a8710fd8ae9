/*
 * Keeps one process-wide channel identifier and hands it to callers through ChannelInfoCallback,
 * verifying it before use. init must run first: it either restores a stored value and status from
 * SdkPreferences, or starts ChannelInfoFetcher, which later calls onReadResult. Callers register
 * with requestChannelInfo. Once the value is ready, a caller is notified at once if it is already
 * verified; otherwise ChannelInfoVerifier checks it and ChannelReadHandler writes channelStatus
 * back here before calling notifyCallbacks. Notifications are always posted to the main thread.
 */
package com.vivo.unionsdk.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.SendChannelInfoCommand;
import com.vivo.unionsdk.dynamic.client.internal.DynamicClientManager;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.LOG;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelInfoManager implements ChannelInfoCallback {

    private ChannelInfoManager() {
    }

    /**
     * The holder class is initialized on first access, so the JVM creates exactly one instance
     * with thread-safe lazy initialization.
     */
    public static ChannelInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ChannelInfoManager INSTANCE = new ChannelInfoManager();
    }

    Context context;

    /**
     * Becomes true once a value has been restored or read. onReadResult checks it so only the
     * first read result is stored and sent.
     */
    private AtomicBoolean channelReady = new AtomicBoolean(false);
    // 1: verified, 2: verification failed, 0: otherwise
    int channelStatus = 0;
    String channelInfo;

    private String pendingChannelInfo = null;


    /**
     * A Vector, so single add and size calls are synchronized. Requests made before the channel is
     * ready wait here until onReadResult starts verification.
     */
    List callbacks = new Vector();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls
     * notifyCallbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        // Keeps the application context so a passed Activity is not held by this singleton.
        this.context = context.getApplicationContext();

        channelInfo = SdkPreferences.getInstance(this.context).getChannelInfo();

        // 只有第一次才需要去获取
        if (TextUtils.isEmpty(channelInfo)) {
            // A null or empty stored value both lead here; the fetch result comes back through
            // this object's onReadResult.
            ChannelInfoFetcher.fetch(this.context, this);
        } else {
            LOG.d("ChannelInfoManager", "init, has ever set channel info..");
            channelReady.set(true);
            // Restoring the saved status lets a value verified in an earlier run be delivered
            // without verifying again.
            channelStatus = SdkPreferences.getInstance(this.context).getChannelStatus();
        }
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public void requestChannelInfo(ChannelInfoCallback callback) {
        callbacks.add(callback);
        // Ready with status 1 notifies straight away; ready with status 0 or 2 runs verification
        // again; not ready leaves the callback queued for onReadResult.
        if (this.channelReady.get()) {
            if (channelStatus == 1) {
                this.notifyCallbacks(this.channelInfo);
            }else {
                this.verifyChannelInfo();
            }
        } else {
            LOG.d("ChannelInfoManager", "getCpChannelInfo, wait for channel read result");
        }
    }

    // 获取到渠道包标识之后
    @Override
    public void onReadResult(String info) {
        LOG.d("ChannelInfoManager", "onReadResult, need verify=" + this.callbacks.size());
        // The first result wins. An empty info still marks the channel ready and is saved;
        // verification then notifies null.
        if(this.channelReady.get()){
            LOG.d("ChannelInfoManager", "onReadResult, already set channel info!");
        }else {
            this.channelReady.set(true);
            this.channelInfo = info;

            // save
            SdkPreferences.getInstance(context).saveChannelInfo(this.channelInfo);

            // send channel info to sdk client process
            this.sendChannelInfoToApk();
            // check and verify channel info
            if (this.callbacks.size() > 0) {
                // Verification only runs when someone is waiting; otherwise it is deferred until
                // the next requestChannelInfo.
                this.verifyChannelInfo();
            }
        }
    }

    /**
     * 发送渠道信息给client
     */
    private void sendChannelInfoToApk() {
        // Nothing is sent for an empty value, or while the dynamic client is active.
        if (!TextUtils.isEmpty(this.channelInfo) && !DynamicClientManager.getInstance().isDynamicClientActive()) {
            SendChannelInfoCommand sc = new SendChannelInfoCommand();

            sc.setParams(this.channelInfo);

            CommandClient.getInstance().sendCommandToServer(this.context.getPackageName(), sc);

            LOG.d("ChannelInfoManager", "callbackToApk, channelInfo="+this.channelInfo);
        }
    }

    private void verifyChannelInfo() {
        // An empty value skips the verifier and notifies null at once.
        if (TextUtils.isEmpty(this.channelInfo)) {
            notifyCallbacks(null);
        } else {
            ChannelInfoVerifier.verify(context.getPackageName(), this.channelInfo, new ChannelReadHandler(this));
        }
    }

    void notifyCallbacks(String channelInfo) {
        // With no registered callbacks nothing is posted.
        if (this.callbacks.size() == 0) return;

        this.mainHandler.post(new NotifyCallbacksTask(this, channelInfo));
    }

    public interface ReadCallback {
        void onChannelRead(int readStatus, String channelInfo);
    }
}
