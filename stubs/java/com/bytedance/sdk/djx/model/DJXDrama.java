// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public long id;

    public DJXDrama(long id) {
        this.id = id;
    }
}
