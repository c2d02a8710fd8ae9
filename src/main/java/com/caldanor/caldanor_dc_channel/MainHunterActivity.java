/*
 * Builds the consent dialog through ZSProtocol as soon as the activity is created, with a positive
 * and a negative button. ConsentTest expects agreeing to save the consent so that later starts
 * skip the dialog.
 */
package com.caldanor.caldanor_dc_channel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caldanor.zsprotocolproject.ZSProtocol;

/**
 * The first screen after the splash: asks for privacy consent. Refusing closes the activity.
 */
public class MainHunterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ZSProtocol.Builder(this)
                .setPositive("同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setNegative("不同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .onShow();
    }
}
