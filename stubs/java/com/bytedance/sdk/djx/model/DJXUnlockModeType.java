// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx.model;

public enum DJXUnlockModeType {
    UNLOCKTYPE_DEFAULT
}
