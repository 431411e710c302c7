/*
 * A Robolectric test that feeds AuthActionHandler made-up auth results and checks which
 * IUiListener method fires. answer registers a fresh listener under request code 11101, builds the
 * result intent, and records the outcome as a short string.
 */
package com.tencent.tauth.action;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.UIListenerManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthActionHandlerTest {
    private String heard;

    /** Hands the QQ app's auth result to the handler and returns what reached the listener kept under 11101. */
    private String answer(Integer resultCode, String response) {
        // Reset before each case, so a listener that never fires reads as nothing rather than the
        // previous case's result.
        heard = "nothing";
        UIListenerManager.getInstance().setListenerWithRequestCode(11101, new IUiListener() {
            public void onComplete(Object o) {
                // This records how many keys the JSON has, so both two-key answers read as
                // complete 2.
                heard = "complete " + ((JSONObject) o).length();
            }

            public void onError(UiError e) {
                heard = "error " + e.errorCode;
            }

            public void onCancel() {
                heard = "cancel";
            }

            public void onWarning(int i) {
            }
        });
        Intent data = null;
        if (resultCode != null) {
            data = new Intent().putExtra("key_auth_result_code", resultCode);
            if (response != null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_response", response);
                data.putExtra("key_auth_result_data", bundle);
            }
        }
        new AuthActionHandler().handleAction(data, null);
        return heard;
    }

    @Test
    public void authResultReachesTheListener() {
        // Result code -1 with an openid and access_token pair, or with a proxy_code and
        // proxy_expires_in pair, completes, and 0 cancels. A null intent, a missing or unparsable
        // body, a pair with one key missing, or any other code ends in error -6.
        assertEquals("complete 2", answer(-1, "{\"openid\":\"o1\",\"access_token\":\"t1\"}"));
        assertEquals("complete 2", answer(-1, "{\"proxy_code\":\"c1\",\"proxy_expires_in\":7200}"));
        assertEquals("cancel", answer(0, null));
        assertEquals("error -6", answer(null, null));
        assertEquals("error -6", answer(-1, null));
        assertEquals("error -6", answer(-1, "not json"));
        assertEquals("error -6", answer(-1, "{\"openid\":\"o1\"}"));
        assertEquals("error -6", answer(-1, "{\"proxy_code\":\"c1\"}"));
        assertEquals("error -6", answer(1, "{\"openid\":\"o1\",\"access_token\":\"t1\"}"));
    }
}
