/*
 * A mutable holder with one public int field, which defaults to 0.
 */
package com.zenlatra.fishing2.utils;

public class RewardBundleModel {
    /** 奖励校验错误码 */
    public int errorCode;
}
