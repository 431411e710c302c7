/*
 * Receives WeChat's callback intent, hands it to the open SDK, and closes at once. The SDK answers
 * through onResp, where only an auth answer with ERR_OK is passed on; any other kind or error code
 * is dropped.
 */
package com.zenlatra.fishing2.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlatra.fishing2.event.WeChatLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers here; a granted login hands its code to the game page as a WeChatLoginEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true argument makes the SDK check the signature of the calling WeChat app.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        // finish runs right after handleIntent, so this activity never stays on screen.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WeChatLoginEvent(((SendAuth.Resp) resp).code));
        }
    }
}
