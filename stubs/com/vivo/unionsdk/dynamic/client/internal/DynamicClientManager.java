package com.vivo.unionsdk.dynamic.client.internal;

/**
 * Stand-in for the vivo union SDK's dynamic client: this stand-in has none, so it is never
 * active.
 */
public class DynamicClientManager {

    private static final DynamicClientManager INSTANCE = new DynamicClientManager();

    public static DynamicClientManager getInstance() {
        return INSTANCE;
    }

    public boolean isDynamicClientActive() {
        return false;
    }
}
