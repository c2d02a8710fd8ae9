package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's sign pay result callback.
 */
public interface SignPayResultCallback {

    void onSignPayResult(int code, String data);
}
