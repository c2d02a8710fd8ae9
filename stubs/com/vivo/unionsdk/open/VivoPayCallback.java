package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's pay result callback.
 */
public interface VivoPayCallback {

    void onPayResult(int code, OrderResultInfo info);
}
