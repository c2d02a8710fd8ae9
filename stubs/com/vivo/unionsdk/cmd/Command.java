package com.vivo.unionsdk.cmd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo union SDK's base command to the vivo service app: its type and params.
 */
public class Command {

    protected int type;
    protected Map<String, String> params = new HashMap<>();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " type=" + type + " params=" + params;
    }
}
