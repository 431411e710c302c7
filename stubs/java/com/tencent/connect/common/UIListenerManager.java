// Plain stand-in for the QQ connect SDK, which no registry here serves: only the members this app calls.
package com.tencent.connect.common;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Keeps the listener waiting for each request code and hands the QQ app's answers to it. */
public class UIListenerManager {
    private static final UIListenerManager INSTANCE = new UIListenerManager();
    private final Map<Integer, IUiListener> listeners = new HashMap<>();

    public static UIListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListenerWithRequestCode(int requestCode, IUiListener listener) {
        listeners.put(requestCode, listener);
    }

    public synchronized IUiListener getListnerWithRequestCode(int requestCode) {
        return listeners.get(requestCode);
    }

    /** Hands the JSON in the key_response extra to onComplete, or onError when it can't be read. */
    public void handleDataToListener(Intent data, IUiListener listener) {
        String response = data.getStringExtra("key_response");
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            listener.onError(new UiError(-4, "unreadable response", response));
            return;
        }
        listener.onComplete(json);
    }
}
