/*
 * Checks that NetworkWifiSignal reports the Wi-Fi level, as a string, from RSSI-changed broadcasts
 * while registered and keeps its last value once unregistered. Each step sets Robolectric's signal
 * share, broadcasts RSSI_CHANGED_ACTION and drains the main looper, so the receiver has run before
 * GetWifiSignal is read.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkWifiSignalTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's WifiManager gives its signal level as a share of the top level.
     */
    private void signalChanges(float share) {
        ShadowWifiManager.setSignalLevelInPercent(share);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Robolectric queues the broadcast on the main looper, and idle delivers it; without this
        // step the assertion would still see the earlier level.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void levelFollowsTheSignalWhileRegistered() {
        NetworkWifiSignal.Regist(app);
        signalChanges(1f);
        // A full share is expected to read "4" and a half share "2", so the top level is 4.
        assertEquals("4", NetworkWifiSignal.GetWifiSignal());
        signalChanges(0.5f);
        assertEquals("2", NetworkWifiSignal.GetWifiSignal());

        NetworkWifiSignal.Unregist(app);
        signalChanges(0f);
        // After Unregist the broadcast with share 0 must not reach the receiver, so the last
        // level, "2", stays.
        assertEquals("2", NetworkWifiSignal.GetWifiSignal());
    }
}
