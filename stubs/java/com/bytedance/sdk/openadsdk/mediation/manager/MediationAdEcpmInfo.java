// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {

    private final String ecpm;
    private final String requestId;

    public MediationAdEcpmInfo(String ecpm, String requestId) {
        this.ecpm = ecpm;
        this.requestId = requestId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getRequestId() {
        return requestId;
    }
}
