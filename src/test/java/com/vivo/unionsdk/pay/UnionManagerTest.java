/*
 * Drives UnionManager's pay, payWithType, recharge, signPay and showSecretary calls against a
 * service package installed at a chosen version or not at all. What would be sent is read from the
 * CommandClient log. The service version picks the jump type, and a missing service parks the
 * request in the pending fields and shows a toast. Bad input is answered with -3 and nothing is
 * sent. Callbacks wait in maps keyed by order or agreement number.
 */
package com.vivo.unionsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.caldanor.caldanor_dc_channel.MainHunterActivity;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRechargeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pay, pay with type, recharge, sign pay and the assistant, from the entry calls. What the vivo
 * service app would be sent is what the stand-in's CommandClient logs.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UnionManager manager = UnionManager.getInstance();
    /**
     * Building the activity also runs the app's start for this test.
     */
    private final Activity activity = Robolectric.buildActivity(MainHunterActivity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * Each result records the code and transaction number, such as "-3 ord2", so one list shows
     * every answer in order.
     */
    private final VivoPayCallback payCallback = (code, info) -> results.add(code + " " + info.getTransNo());
    private final SignPayResultCallback signCallback = (code, data) -> results.add(code + " " + data);

    /**
     * The manager is a singleton that outlives each test's app, which has just initialised it.
     */
    @Before
    public void plainState() {
        // Callbacks and parked requests from earlier tests would otherwise remain on the
        // singleton.
        manager.payCallbacks.clear();
        manager.signCallbacks.clear();
        manager.pendingType = -1;
        manager.currentMode = -1;
        ShadowLog.clear();
    }

    /**
     * Installing again under the same package name replaces the version, which
     * payPicksTheCommandByOrderAndService relies on.
     */
    static void service(Application app, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.vivo.sdkplugin";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    static List<String> sent() {
        // Idling first lets commands posted to the main looper reach the log.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommandClient")) {
            sent.add(item.msg);
        }
        return sent;
    }

    /**
     * Only the last sent line is checked, and each param must appear somewhere in it.
     */
    private void assertLastJump(int type, String... params) {
        List<String> sent = sent();
        String last = sent.get(sent.size() - 1);
        assertTrue(last, last.startsWith("com.ralriro.zjxyz: JumpCommand type=" + type + " "));
        for (String param : params) {
            assertTrue(last, last.contains(param));
        }
    }

    private static VivoPayInfo order() {
        return new VivoPayInfo("ord1", "Gems", "100");
    }

    @Test
    public void payOpensThePayPage() {
        service(app, 1500);
        manager.pay(activity, order(), payCallback);
        // At version 1500 a plain order goes out as jump type 39 with the amount unchanged.
        assertLastJump(39, "orderNumber=ord1", "amount=100");
        assertSame(payCallback, manager.payCallbacks.get("ord1"));
        assertEquals("pay ord1", ShadowLog.getLogsForTag("EventReporter").get(0).msg);
    }

    @Test
    public void payPicksTheCommandByOrderAndService() {
        service(app, 1500);
        // At 1500, withHold chooses type 45 and extUid or accessOpenid choose 3; at 1499 a plain
        // order falls back to 27, with the order's 100 sent as 1.00.
        manager.pay(activity, order().setWithHold(true), payCallback);
        assertLastJump(45, "withHold=true", "packageName=com.ralriro.zjxyz");
        manager.pay(activity, order().setExtUid("ext9"), payCallback);
        assertLastJump(3, "extUid=ext9", "packageName=com.ralriro.zjxyz");
        manager.pay(activity, order().setAccessOpenid("open9"), payCallback);
        assertLastJump(3, "accessOpenid=open9");
        service(app, 1499);
        manager.pay(activity, order(), payCallback);
        assertLastJump(27, "amount=1.00");
    }

    @Test
    public void payRefusesAnOrderWithoutNumberOrAmount() {
        service(app, 1500);
        // An empty order number and an empty amount are both refused with -3 before any send; the
        // first result has an empty transaction number.
        manager.pay(activity, new VivoPayInfo("", "Gems", "100"), payCallback);
        manager.payWithType(activity, new VivoPayInfo("ord2", "Gems", ""), payCallback, 3);
        assertEquals(Collections.emptyList(), sent());
        assertEquals(List.of("-3 ", "-3 ord2"), results);
        assertTrue(manager.payCallbacks.isEmpty());
    }

    @Test
    public void requestsWaitWhileTheServiceIsMissing() {
        VivoPayInfo order = order();
        // With no service, pay parks as pendingType 1 with its order, payWithType as 2 with its
        // pay type, and signPay as 5 with its info. Each new request replaces the one parked
        // before it.
        manager.pay(activity, order, payCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.pendingType);
        assertSame(order, manager.pendingPayInfo);
        assertEquals("vivo service is not installed", ShadowToast.getTextOfLatestToast());

        manager.payWithType(activity, order, payCallback, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.pendingType);
        assertEquals(3, manager.pendingPayType);

        SignPayInfo sign = new SignPayInfo("agr1", "u1");
        manager.signPay(activity, sign, signCallback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, manager.pendingType);
        assertSame(sign, manager.pendingSignInfo);

        VivoRechargeInfo recharge = new VivoRechargeInfo();
        // Recharge is parked too, and nothing is sent or answered.
        manager.recharge(activity, recharge, payCallback);
        assertEquals(Collections.emptyList(), sent());
        assertSame(recharge, manager.pendingRechargeInfo);
        assertTrue(results.isEmpty());
    }

    @Test
    public void payWithTypeCarriesTheType() {
        service(app, 1500);
        manager.payWithType(activity, order(), payCallback, 3);
        // At 1500 payWithType sends type 39 with frontPayType, but an order with extUid goes as
        // 40; below 1500 it uses 27 with the converted amount.
        assertLastJump(39, "frontPayType=3", "amount=100");
        assertSame(payCallback, manager.payCallbacks.get("ord1"));
        manager.payWithType(activity, order().setExtUid("ext9"), payCallback, 2);
        assertLastJump(40, "frontPayType=2", "extUid=ext9", "packageName=com.ralriro.zjxyz");
        service(app, 1499);
        manager.payWithType(activity, order(), payCallback, 2);
        assertLastJump(27, "frontPayType=2", "amount=1.00");
    }

    @Test
    public void rechargeNumbersEachRequest() {
        service(app, 622);
        // The static counter carries over from earlier tests, so the seed is read first; the two
        // recharges take seed and seed + 1.
        long seed = UnionManager.transNoSeed;
        manager.recharge(activity, new VivoRechargeInfo(), payCallback);
        assertLastJump(13, "transNo=" + seed, "isRecharge=true");
        manager.recharge(activity, new VivoRechargeInfo(), payCallback);
        assertLastJump(13, "transNo=" + (seed + 1));
        assertEquals(2, manager.payCallbacks.size());
    }

    @Test
    public void rechargeOnAnOldServiceFails() {
        // Version 621 is one below the 622 that sends type 13, so recharge fails with -1, still
        // using the number seed.
        service(app, 621);
        long seed = UnionManager.transNoSeed;
        manager.recharge(activity, new VivoRechargeInfo(), payCallback);
        assertEquals(Collections.emptyList(), sent());
        assertEquals(List.of("-1 " + seed), results);
        assertTrue(manager.payCallbacks.isEmpty());
    }

    @Test
    public void signPayOpensTheSignPage() {
        service(app, 1500);
        manager.signPay(activity, new SignPayInfo("agr1", "u1"), signCallback);
        assertLastJump(49, "cpAgreementNo=agr1", "uid=u1");
        assertSame(signCallback, manager.signCallbacks.get("agr1"));

        // An empty agreement number is refused with -3 and null data; the log still holds only the
        // earlier jump.
        manager.signPay(activity, new SignPayInfo("", "u1"), signCallback);
        assertEquals(1, sent().size());
        assertEquals(List.of("-3 null"), results);
    }

    @Test
    public void assistantIsShownOnlyWithTheService() {
        // Without the service nothing is sent.
        manager.showSecretary();
        assertEquals(Collections.emptyList(), sent());
        service(app, 1500);
        manager.showSecretary();
        assertEquals(List.of("com.ralriro.zjxyz: ShowSecretaryCommand type=0 params={}"), sent());
    }
}
