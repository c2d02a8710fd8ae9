/*
 * Splash screen on a white background that, once the splash stops, opens MainHunterActivity and
 * closes itself.
 */
package com.caldanor.caldanor_dc_channel;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.jbgmvivo.GameSplashActivity;

public class SplashActivity extends GameSplashActivity {

    @Override
    public void onSplashStop() {
        Log.e("TAG", " onSplashStop");
        Intent intent = new Intent(this, MainHunterActivity.class);
        // Clearing the task makes MainHunterActivity the only activity, so back cannot return
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

}
