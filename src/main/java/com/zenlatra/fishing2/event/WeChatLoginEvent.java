/*
 * Wraps one code string in a public field that callers may read or reassign.
 */
package com.zenlatra.fishing2.event;

public class WeChatLoginEvent {
    public String code;

    public WeChatLoginEvent(String code) {
        this.code = code;
    }

}
