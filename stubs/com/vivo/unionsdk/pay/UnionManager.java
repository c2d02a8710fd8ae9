package com.vivo.unionsdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.unionsdk.agent.PayAgent;
import com.vivo.unionsdk.agent.PluginPayAgent;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo union SDK's entry point. The vivo service app (com.vivo.sdkplugin) is a
 * billing and sign-in service that is not rebuilt: the tasks decide what to send it, and the
 * stand-in's CommandClient logs it. Connected means that the service app is installed.
 */
public class UnionManager {

    private static final String TAG = "UnionManager";
    private static final String SERVICE_PACKAGE = "com.vivo.sdkplugin";
    private static final UnionManager INSTANCE = new UnionManager();

    public static UnionManager getInstance() {
        return INSTANCE;
    }

    static long transNoSeed = System.currentTimeMillis();

    Context context;
    String packageName;
    Handler handler;
    int currentMode = -1;

    int pendingType = -1;
    Activity pendingActivity;
    VivoPayInfo pendingPayInfo;
    VivoPayCallback pendingCallback;
    int pendingPayType;
    VivoRechargeInfo pendingRechargeInfo;
    SignPayInfo pendingSignInfo;
    SignPayResultCallback pendingSignCallback;
    VivoPayInfo lastPayInfo;

    final Map<String, VivoPayCallback> payCallbacks = new HashMap<>();
    final Map<String, SignPayResultCallback> signCallbacks = new HashMap<>();
    final PayHelper payHelper = new PayHelper();
    final AgentHolder agentHolder = new AgentHolder();
    final DelayedCheck delayedCheck = new DelayedCheck();

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.packageName = context.getPackageName();
        this.handler = new Handler(Looper.getMainLooper());
        this.context.registerComponentCallbacks(new ConfigChangeListener(this));
        ((Application) this.context).registerActivityLifecycleCallbacks(
                new ActivityLifecycle(new ActivityStateListener(this)));
        Runtime.getRuntime().addShutdownHook(new Thread(new ExitHookTask(this)));
        ChannelInfoManager.getInstance().init(context);
    }

    public void pay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        handler.post(new PayTask(this, payInfo, activity, callback));
    }

    public void payWithType(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payType) {
        handler.post(new PayWithTypeTask(this, payInfo, activity, callback, payType));
    }

    public void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback callback) {
        handler.post(new RechargeTask(this, rechargeInfo, callback, activity));
    }

    public void signPay(Activity activity, SignPayInfo signInfo, SignPayResultCallback callback) {
        handler.post(new SignPayTask(this, signInfo, callback, activity));
    }

    public void showSecretary() {
        handler.post(new ShowSecretaryTask(this));
    }

    boolean isConnected() {
        return Helpers.getAppVersionCode(context, SERVICE_PACKAGE) > 0;
    }

    boolean checkState(boolean force) {
        return isConnected();
    }

    void checkNow(String reason) {
        LOG.d(TAG, "check " + reason);
    }

    void scheduleCheck(long delay, final String reason) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNow(reason);
            }
        }, delay);
    }

    void exitCheck(String pkg, long delay, String reason) {
        LOG.d(TAG, "exit check " + pkg + " " + reason + " after " + delay + " ms");
    }

    void prepareJump() {
        LOG.d(TAG, "prepare jump");
    }

    Map<String, String> buildPayParams(VivoPayInfo payInfo) {
        Map<String, String> params = payInfo.toMapParams();
        params.put("packageName", packageName);
        return params;
    }

    void recordPayInfo(VivoPayInfo payInfo) {
        lastPayInfo = payInfo;
    }

    /**
     * The request stays pending; the user is told that the vivo service is missing.
     */
    void handleNotReady(Activity activity) {
        Toast.makeText(activity, "vivo service is not installed", Toast.LENGTH_SHORT).show();
    }

    void notifyPayResult(final int code, final OrderResultInfo info, final VivoPayCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(code, info);
            }
        });
    }

    class PayHelper {

        boolean checkSecondVerify(Activity activity) {
            return true;
        }

        /**
         * An order without its number or amount gives the callback -3 and goes no further.
         */
        boolean checkPay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int mode) {
            if (TextUtils.isEmpty(payInfo.getCallbackKey()) || TextUtils.isEmpty(payInfo.getAmount())) {
                notifyPayResult(-3, new OrderResultInfo.Builder().transNo(payInfo.getCallbackKey()).build(), callback);
                return false;
            }
            return true;
        }

        boolean checkPay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payType, int mode, boolean hasExtUid) {
            return checkPay(activity, payInfo, callback, mode);
        }

        boolean checkSign(Activity activity) {
            return true;
        }

        boolean isSupported() {
            return true;
        }
    }

    static class AgentHolder {

        private final PayAgent payAgent = new PluginPayAgent();

        PayAgent getPayAgent() {
            return payAgent;
        }
    }

    /**
     * While running, checks once a minute.
     */
    class DelayedCheck implements Runnable {

        private boolean running;

        void start() {
            handler.removeCallbacks(this);
            running = true;
            handler.postDelayed(this, 60000L);
        }

        void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        void cancel() {
            stop();
        }

        boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            checkNow("[Delayed Check]");
            handler.postDelayed(this, 60000L);
        }
    }
}
