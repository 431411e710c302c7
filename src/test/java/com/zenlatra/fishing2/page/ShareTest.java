/*
 * Checks sharing and login from the game page. page() swaps WebViewActivity's static IWXAPI for a
 * proxy that records each sendReq, and sets a listener that collects QQ errors. WeChat shares are
 * read from that record, and QQ shares from the intents started at the activity that installQq
 * registers. Image sharing goes through a downloaded poster, the WeChat login answer is delivered
 * to WXEntryActivity, and the consent dialog's two links are followed.
 */
package com.zenlatra.fishing2.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageDecoder;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.AppTest;
import com.zenlatra.fishing2.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareTest extends AppTest {
    /**
     * Synchronized because shares may be sent from a background thread while the test thread polls
     * the list.
     */
    private final List<BaseReq> sentToWeChat = Collections.synchronizedList(new ArrayList<>());
    private final List<UiError> qqErrors = new ArrayList<>();

    /** The game page with a recording IWXAPI standing for WeChat and a recording QQ listener. */
    private WebViewActivity page() {
        WebViewActivity page = openGamePage();
        // Empties the queue of recorded starts, so awaitStarted only sees intents from shares.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the page's own start-up requests (permissions) are no share
        }
        // Only sendReq is recorded, and its answer is the result of add, true. Every other call is
        // answered with false.
        WebViewActivity.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sentToWeChat.add((BaseReq) args[0]));
        // The test's listener replaces the page's own, so errors reported by the QQ SDK are
        // collected.
        page.iUiListener = new IUiListener() {
            public void onComplete(Object o) {
            }

            public void onError(UiError e) {
                qqErrors.add(e);
            }

            public void onCancel() {
            }

            public void onWarning(int i) {
            }
        };
        return page;
    }

    /** A QQ app in the package manager that takes the shares. */
    private static void installQq() {
        // Registers an activity in the QQ package that takes both share actions, so share intents
        // resolve to it.
        ComponentName qq = new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_PACKAGE + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Tencent.ACTION_SHARE_QQ);
        filter.addAction(Tencent.ACTION_SHARE_QZONE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, filter);
    }

    private static Intent awaitStarted(WebViewActivity page) {
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait.
        await(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        return started[0];
    }

    private SendMessageToWX.Req awaitSent(int count) {
        await(() -> sentToWeChat.size() >= count);
        // count is 1-based: awaitSent(2) waits for two requests and returns the second.
        return (SendMessageToWX.Req) sentToWeChat.get(count - 1);
    }

    @Test
    public void weChatShareSendsThePageToWeChatAndQq() {
        WebViewActivity page = page();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        // Sent back to back: wechat becomes the session scene and wechatFriends the timeline
        // scene, in send order.
        js.weChatShare("Fish", "Come fish", "https://game.example/s", "wechat");
        js.weChatShare("Fish", "Come fish", "https://game.example/s", "wechatFriends");
        SendMessageToWX.Req session = awaitSent(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals("Fish", session.message.title);
        assertEquals("https://game.example/s", ((WXWebpageObject) session.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, awaitSent(2).scene);

        // With no QQ app installed, the qq share reports one error to the listener and starts
        // nothing.
        js.weChatShare("Fish", "Come fish", "https://game.example/s", "qq");
        await(() -> qqErrors.size() == 1);

        installQq();
        js.weChatShare("Fish", "Come fish", "https://game.example/s", "qq");
        Intent qq = awaitStarted(page);
        assertEquals(Tencent.ACTION_SHARE_QQ, qq.getAction());
        assertEquals(Tencent.QQ_PACKAGE, qq.getPackage());
        assertEquals("https://game.example/s", qq.getStringExtra("targetUrl"));
        js.weChatShare("Fish", "Come fish", "https://game.example/s", "qqSpace");
        Intent qzone = awaitStarted(page);
        assertEquals(Tencent.ACTION_SHARE_QZONE, qzone.getAction());
        assertEquals("Come fish", qzone.getStringExtra("summary"));
        // Still one error: the shares made after installQq added none.
        assertEquals(1, qqErrors.size());
    }

    /**
     * Robolectric's legacy ImageDecoder shadow lacks the file-descriptor decoder of SDK 35, which
     * MediaStore.Images.Media.insertImage uses; this hands it to the one it has.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
            // Feeds the descriptor as a stream, with an 8 KB buffer, to the stream decoder the
            // shadow does have.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    @Test
    @Config(shadows = FdImageDecoder.class)
    public void weChatImageShareDownloadsThePosterAndSharesIt() throws Exception {
        WebViewActivity page = page();
        installQq();
        WebViewActivity.Js2AndroidInterface js = (WebViewActivity.Js2AndroidInterface) js(page);
        String url = "https://game.example/files/share.png";
        String name = "d27345d49e4a1c61e679e7d20b71b64b"; // MD5 of url
        // The poster is cached under a name derived from its URL, so all five shares use the same
        // file.
        File image = new File(page.getExternalCacheDir(), name);

        js.weChatImageShare(url, "wechat");
        SendMessageToWX.Req req = awaitSent(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // WeChat receives a FileProvider content URI under the cache root, while QQ below receives
        // the file's absolute path.
        assertEquals("content://com.zenlatra.fishing2.fileprovider/cache/" + name, ((WXImageObject) req.message.mediaObject).imagePath);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/share.png").toPath()), Files.readAllBytes(image.toPath()));
        js.weChatImageShare(url, "wechatFriends");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, awaitSent(2).scene);

        js.weChatImageShare(url, "qq");
        Intent qq = awaitStarted(page);
        assertEquals(Tencent.ACTION_SHARE_QQ, qq.getAction());
        assertEquals(image.getAbsolutePath(), qq.getStringExtra("imageLocalUrl"));
        js.weChatImageShare(url, "qqSpace");
        Intent qzone = awaitStarted(page);
        assertEquals(Tencent.ACTION_SHARE_QZONE, qzone.getAction());
        assertEquals(image.getAbsolutePath(), qzone.getStringArrayListExtra("imageUrl").get(0));

        // local saves the poster to the gallery through MediaStore, which needs FdImageDecoder,
        // and the toast arrives from a background step, so it is awaited.
        js.weChatImageShare(url, "local");
        await(() -> "分享海报已保存到系统相册！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The intent WeChat sends to WXEntryActivity with its answer, made by the SDK's own channel. */
    private static Intent fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response's fields go into the bundle in the SDK's own format.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts an activity, which Robolectric records; the recorded intent is taken as
        // WeChat's answer.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void weChatLoginHandsTheCodeToThePage() {
        WebViewActivity page = page();
        ((WebViewActivity.Js2AndroidInterface) js(page)).weChatLogin();
        // weChatLogin sends at once, so the request is read without waiting; it asks for the
        // snsapi_userinfo scope.
        SendAuth.Req req = (SendAuth.Req) sentToWeChat.get(0);
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // WXEntryActivity finishes at once either way; a denied answer sends no wxCode script to
        // the page.
        assertTrue(open(WXEntryActivity.class, fromWeChat(denied)).get().isFinishing());
        WebView webView = page.findViewById(R.id.webView);
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("wxCode"));

        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "code-7";
        // The state is copied from the request, so the answer matches the login that was sent.
        granted.state = req.state;
        assertTrue(open(WXEntryActivity.class, fromWeChat(granted)).get().isFinishing());
        assertEquals("javascript:wxCode(\"code-7\");", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void privacyLinksOpenTheirPages() {
        WebViewActivity page = open(WebViewActivity.class, null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView desc = dialog.findViewById(R.id.desc);
        Spanned text = (Spanned) desc.getText();
        // Exactly two links, in text order: the agreement first, then the policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"https://web.example/app/agreement.html", "https://web.example/app/policy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(desc);
            // Each click starts WebActivity, which the test then opens with the recorded intent.
            Intent intent = shadowOf(page).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            WebActivity web = open(WebActivity.class, intent).get();
            // WebActivity's WebView is the first child of its content view.
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[i], shadowOf(view).getLastLoadedUrl());
        }
    }
}
