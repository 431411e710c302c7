/*
 * Routes the result Intent of an authorization step to the listener registered under request code
 * 11101. handleAction looks up that listener and reads a result code from the Intent. On success
 * it checks the returned bundle with isAuthDataValid, then hands it, tagged as a login action, to
 * UIListenerManager. A cancel calls onCancel, and every other outcome calls onError with code -6.
 */
package com.tencent.tauth.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.common.UIListenerManager;
import com.tencent.open.log.SLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 授权成功，失败，取消逻辑
 */
public class AuthActionHandler implements ActionHandler {
    private static final String LOG_TAG = "AuthActionHandler";

    @Override
    public void handleAction(Intent data, Bundle bundle) {
        // Without a listener under 11101 the method only logs and returns, so no callback is made
        // at all.
        IUiListener listenner = UIListenerManager.getInstance().getListnerWithRequestCode(11101);
        if (listenner == null) {
            SLog.e(LOG_TAG, "handleActionAuth listener is null");
            return;
        }
        if (null == data) {
            SLog.e(LOG_TAG, "handleActionAuth intent null");
            listenner.onError(new UiError(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a", "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a"));
            return;
        }
        // Integer.MIN_VALUE is the default for a missing extra; it matches neither RESULT_OK (-1)
        // nor RESULT_CANCELED (0), so a missing code falls to the default branch and appears in
        // the error text.
        int resultCode = data.getIntExtra("key_auth_result_code", Integer.MIN_VALUE);
        SLog.i(LOG_TAG, "handleActionAuth resultCode: " + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                Bundle resultBundle = data.getBundleExtra("key_auth_result_data");
                if (null == resultBundle) {
                    SLog.e(LOG_TAG, "handleActionAuth resultOk but data is null");
                    listenner.onError(new UiError(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a", "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a"));
                    return;
                }
                if (!isAuthDataValid(resultBundle)) {
                    SLog.e(LOG_TAG, "handleActionAuth resultOk but data is invalid");
                    listenner.onError(new UiError(-6, "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38", "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38"));
                    return;
                }
                // The new Intent carries "key_action" = "action_login" plus every entry of the
                // result bundle, so the validated "key_response" travels under the same key.
                Intent intent = new Intent();
                intent.putExtra("key_action", "action_login");
                intent.putExtras(resultBundle);
                UIListenerManager.getInstance().handleDataToListener(intent, listenner);
                break;
            case Activity.RESULT_CANCELED:
                listenner.onCancel();
                break;
            default:
                listenner.onError(new UiError(-6,
                        "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode=" + resultCode,
                        "\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode=" + resultCode));

        }
    }

    /**
     * 校验回来的登录数据是否是有效的
     */
    private static boolean isAuthDataValid(Bundle resultBundle) {
        // Any exception from bundle access or JSON parsing reaches the catch below and the data
        // counts as invalid.
        try {
            String jsonDataString = resultBundle.getString("key_response");
            if (TextUtils.isEmpty(jsonDataString)) {
                return false;
            }
            JSONObject jsonData = new JSONObject(jsonDataString);
            // optString yields "" and optLong yields 0 for absent keys, so missing fields fail the
            // checks below instead of throwing.
            String openId = jsonData.optString("openid");
            String accessToken = jsonData.optString("access_token");
            String oAuthCode = jsonData.optString("proxy_code");
            long oauthExpireTime = jsonData.optLong("proxy_expires_in");

            // Either openid with access_token, or proxy_code with proxy_expires_in, is accepted;
            // e.g. {"proxy_code":"x","proxy_expires_in":0} fails both and returns false.
            if (!TextUtils.isEmpty(openId)
                    && !TextUtils.isEmpty(accessToken)) {
                SLog.i(LOG_TAG, "--checkAuthJsonDataValid--openid and token not empty, setResult ACTIVITY_OK");
                return true;
            }
            // Any non-zero expiry passes, including a negative one.
            if (!TextUtils.isEmpty(oAuthCode) && oauthExpireTime != 0) {
                SLog.i(LOG_TAG, "--checkAuthJsonDataValid--proxy_code and proxy_expires_in are valid");
                return true;
            }
            SLog.w(LOG_TAG, "--checkAuthJsonDataValid--openid or token is empty, setResult ACTIVITY_CANCEL");
            return false;
        } catch (Exception e) {
            SLog.e(LOG_TAG, "--checkAuthJsonDataValid--parse response failed");
            SLog.e(LOG_TAG, "--checkAuthJsonDataValid--parse response exception", e);
        }
        return false;
    }
}
