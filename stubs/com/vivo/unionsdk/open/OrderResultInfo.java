package com.vivo.unionsdk.open;

/**
 * Stand-in for the vivo union SDK's order result.
 */
public class OrderResultInfo {

    private String transNo;

    public String getTransNo() {
        return transNo;
    }

    public static class Builder {
        private final OrderResultInfo info = new OrderResultInfo();

        public Builder transNo(String transNo) {
            info.transNo = transNo;
            return this;
        }

        public OrderResultInfo build() {
            return info;
        }
    }
}
