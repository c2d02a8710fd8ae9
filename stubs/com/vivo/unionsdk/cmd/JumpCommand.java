package com.vivo.unionsdk.cmd;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the vivo union SDK's command that opens a page of the vivo service app.
 */
public class JumpCommand extends Command {

    public JumpCommand(Activity activity, int type, Map<String, String> params) {
        this.type = type;
        this.params = params;
    }
}
