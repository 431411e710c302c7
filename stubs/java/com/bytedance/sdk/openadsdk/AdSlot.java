// Plain stand-in for the GroMore ad SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final String codeId;

    public AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }
}
