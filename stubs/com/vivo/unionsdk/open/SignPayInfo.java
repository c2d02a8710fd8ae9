package com.vivo.unionsdk.open;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vivo union SDK's sign pay request: the game's agreement number and the uid.
 */
public class SignPayInfo {

    private final String cpAgreementNo;
    private String uid;

    public SignPayInfo(String cpAgreementNo, String uid) {
        this.cpAgreementNo = cpAgreementNo;
        this.uid = uid;
    }

    public boolean check() {
        return !TextUtils.isEmpty(cpAgreementNo);
    }

    public String getCpAgreementNo() {
        return cpAgreementNo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> toMapParams() {
        Map<String, String> params = new HashMap<>();
        params.put("cpAgreementNo", cpAgreementNo);
        params.put("uid", uid);
        return params;
    }

    @Override
    public String toString() {
        return "SignPayInfo cpAgreementNo=" + cpAgreementNo + " uid=" + uid;
    }
}
