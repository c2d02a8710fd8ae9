package com.vivo.unionsdk.open;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo union SDK's order: order number, product name and amount in fen, with an
 * optional extUid, access openid, second number and withhold flag.
 */
public class VivoPayInfo {

    private final String orderNumber;
    private final String productName;
    private String amount;
    private String extUid;
    private String accessOpenid;
    private String secondNum;
    private boolean withHold;

    public VivoPayInfo(String orderNumber, String productName, String amount) {
        this.orderNumber = orderNumber;
        this.productName = productName;
        this.amount = amount;
    }

    public VivoPayInfo setExtUid(String extUid) {
        this.extUid = extUid;
        return this;
    }

    public VivoPayInfo setAccessOpenid(String accessOpenid) {
        this.accessOpenid = accessOpenid;
        return this;
    }

    public VivoPayInfo setSecondNum(String secondNum) {
        this.secondNum = secondNum;
        return this;
    }

    public VivoPayInfo setWithHold(boolean withHold) {
        this.withHold = withHold;
        return this;
    }

    public boolean hasSecondNum() {
        return !TextUtils.isEmpty(secondNum);
    }

    public String getCallbackKey() {
        return orderNumber;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isWithHoldPay() {
        return withHold;
    }

    public String getExtUid() {
        return extUid;
    }

    public String getAccessOpenid() {
        return accessOpenid;
    }

    /**
     * Turns the amount from fen into yuan, in place.
     */
    public void unitConvert() {
        amount = new BigDecimal(amount).movePointLeft(2).toPlainString();
    }

    public Map<String, String> toMapParams() {
        Map<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);
        params.put("productName", productName);
        params.put("amount", amount);
        params.put("extUid", extUid);
        params.put("accessOpenid", accessOpenid);
        params.put("secondNum", secondNum);
        params.put("withHold", String.valueOf(withHold));
        return params;
    }
}
