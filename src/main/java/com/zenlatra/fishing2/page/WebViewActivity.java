/*
 * Hosts the fishing game page in a WebView and links it to native features. The page calls the
 * Js2Android bridge to share to WeChat or QQ, save images, manage notifications, play music, open
 * the short video screens and drive ads, and native code answers by running page functions through
 * runJs. Startup goes from onCreate, through the privacy dialog or straight on, to initData and
 * then getConfig. The async config reply fills configBean and builds the ad helpers, so most ad
 * paths check configBean first. A Handler message loop runs the reward-ad "bite" timer (messages 0
 * and 1), feed ad refreshes (FEED) and repeating interstitials (CYCLE). The shared int state is 0
 * after fish_up or a closed insert ad, 1 after fish_down and 2 once a reward ad has loaded; feed
 * ads stay hidden while it is 2.
 */
package com.zenlatra.fishing2.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.App;
import com.zenlatra.fishing2.Cipher;
import com.zenlatra.fishing2.ad.MediationFeed;
import com.zenlatra.fishing2.ad.MediationInterstitial;
import com.zenlatra.fishing2.ad.MediationReward;
import com.zenlatra.fishing2.ad.TTAdManagerHolder;
import com.zenlatra.fishing2.bean.ConfigBean;
import com.zenlatra.fishing2.bean.InterAdEvent;
import com.zenlatra.fishing2.bean.UpdateBean;
import com.zenlatra.fishing2.event.WeChatLoginEvent;
import com.zenlatra.fishing2.utils.OkDownloader;
import com.zenlatra.fishing2.utils.OkHttpUtils;
import com.zenlatra.fishing2.utils.PermissionUtils;
import com.zenlatra.fishing2.utils.PreferencesUtil;
import com.zenlatra.fishing2.utils.RewardBundleModel;
import com.zenlatra.fishing2.utils.StatusCompatUtils;
import com.zenlatra.fishing2.utils.ToastUtil;
import com.zenlatra.fishing2.utils.Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebViewActivity extends BaseActivity implements MediationReward.LoadAdListener, MediationInterstitial.InterstitialAdListener {

    /**
     * Handler message code for the repeating interstitial loop. It is distinct from codes 0, 1 and
     * FEED.
     */
    private static final int CYCLE = 4;
    /**
     * Used only by cycleAd, so the repeating interstitial never replaces the ad held by
     * mediationInterstitial for page requests.
     */
    private MediationInterstitial cycleInterstitial;
    IUiListener iUiListener;
    private RelativeLayout videoViewLayout;
    /**
     * Static so the static playMusic and stopMusic can reach it. stopMusic pauses only while this
     * is true.
     */
    private static boolean isPlaying;
    /**
     * Handler message code for reloading the feed ad.
     */
    private static final int FEED = 3;
    /**
     * Created in initData. Static because the bridge reaches it only through the static play and
     * stop methods.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Boxed, and null until fish_down sets it to false. onAdClose writes it into the reward_closed
     * call as text, so an unset value reaches the page as null.
     */
    private Boolean isRewardValid;
    private PrivacyDialog dialog;
    private static final String CHANNEL_ID = "new_message";
    private static final String CHANNEL_NAME = "新消息通知";
    /**
     * Milliseconds between repeating interstitials, taken from config video_time times 1000. It is
     * 0 until the config arrives, so a CYCLE message posted before then has no delay.
     */
    private int CYCLE_TIME = 0;
    /**
     * Read by the page through get_status. Set by fish_down (1), fish_up and insert close (0), and
     * onRewardVideoAdLoad (2).
     */
    private int state = 0;
    /**
     * Wall-clock time in milliseconds that message 0 keeps waiting for before it asks for a reward
     * ad.
     */
    private long targetTime = 0;
    /**
     * Show eCPM of the latest reward ad as the SDK reports it, passed back to the page when the ad
     * closes.
     */
    private String ecpm = "";
    private MediationFeed mediationFeed;
    private VideoView videoView;
    private WebView webView;
    private ConfigBean configBean;
    static IWXAPI api;
    private BroadcastReceiver wxReceiver;
    private MediationInterstitial mediationInterstitial;
    private MediationReward mediationReward;
    /**
     * Loaded at the end of initData. onRewardVideoAdLoad compares the current page address against
     * it.
     */
    private String homeUrl = "https://game.example/app/fishing1.html";
    /**
     * Both launchers are registered in onCreate and unregistered in onDestroy.
     */
    private ActivityResultLauncher<Intent> shortVideo = null;
    private ActivityResultLauncher<Intent> shortPlay = null;
    private FrameLayout adContainer;
    /**
     * True while the page's current tab is "fishing". Feed ads are shown only then.
     */
    private boolean inHome = true;
    Tencent mTencent;
    /**
     * Tracks foreground state between onResume and onPause, so a bite can be announced by dialog
     * when the game page is not in view.
     */
    private boolean isResume = false;
    private boolean videoPlaying = false;
    /**
     * Simple class names of the screens where repeating interstitials may run. Filled in onCreate
     * and checked by interAd.
     */
    List<String> adActivityList=new ArrayList<>();

    /**
     * Built while the activity is constructed on the main thread, so every message below runs on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Dispatches by message code. Other codes are ignored.
            switch (msg.what){
                case 0:
                    // Message 0 polls every 30 s until targetTime passes. Delayed messages never
                    // fire early, so with suc_time 120 the checks run at about 30, 60, 90 and 120
                    // s, and the fourth one posts message 1.
                    if(System.currentTimeMillis() < targetTime){
                        handler.sendEmptyMessageDelayed(0, 30000);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    break;
                case 1:
                    if(configBean!=null){
                        // Loads a reward ad with an empty user id. The activity is the listener,
                        // so the result lands in onRewardVideoAdLoad or onAdError.
                        mediationReward.load(WebViewActivity.this,configBean.reward_ad,"",WebViewActivity.this);
                    }
                    break;
                case FEED:
                    if(mediationFeed!=null){
                        // loadFeedAd reposts FEED itself, which keeps the refresh loop running.
                        loadFeedAd();
                    }
                    break;
                case CYCLE:
                    // Shows one interstitial, then reposts CYCLE. The loop runs until interAd
                    // removes the pending CYCLE messages.
                    cycleAd();
                    handler.sendEmptyMessageDelayed(CYCLE,CYCLE_TIME);
                    break;
            }
        }
    };

    /**
     * Loads into whatever screen App.currentActivity points to at call time, so the ad can appear
     * over a short video screen as well as this one. The ad shows as soon as it loads, and a
     * qualifying close is reported to the server.
     */
    private void cycleAd() {
        Activity currentActivity = App.currentActivity;
        cycleInterstitial.load(currentActivity, configBean.video_ad, new MediationInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialAdError(int errorCode, String errorMessage) {
                Log.i("LLLog", "errorCode="+errorCode+";errorMessage="+errorMessage);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if(cycleInterstitial!=null){
                    cycleInterstitial.show(currentActivity);
                }
            }

            @Override
            public void onInterstitialAdClose() {
                try {
                    // The eCPM string is divided by 1000, so only values of 1000 or more are
                    // reported: "1500" gives 1.5 and is reported, "800" gives 0.8 and is skipped.
                    // A string that fails to parse throws into the catch, which skips both the
                    // report and the toast.
                    if (Float.parseFloat(cycleInterstitial.ad.getMediationManager().getShowEcpm().getEcpm()) / 1000 >= 1) {
                        String requestId = cycleInterstitial.ad.getMediationManager().getShowEcpm().getRequestId();
                        String userId = PreferencesUtil.getInstance().getString("openid");
                        List<OkHttpUtils.Param> params = new ArrayList<>();
                        params.add(new OkHttpUtils.Param("requestId", requestId));
                        params.add(new OkHttpUtils.Param("userId", userId));
                        params.add(new OkHttpUtils.Param("package", "z"));
                        String simpleName = currentActivity.getClass().getSimpleName();
                        params.add(new OkHttpUtils.Param("page", simpleName));
                        // The sign covers requestId and userId joined by an underscore. The server
                        // response is ignored.
                        String encrypt = Cipher.encrypt(WebViewActivity.this, requestId + "_" + userId);
                        params.add(new OkHttpUtils.Param("sign", encrypt));
                        String absoluteUrl = "https://game.example/app/api/insert_callback.php";
                        OkHttpUtils.post(absoluteUrl, params, new OkHttpUtils.ResultCallback<String>() {
                            @Override
                            public void onFailure(Exception e) {

                            }

                            @Override
                            public void onSuccess(String response) {

                            }
                        });
                        // The gold amount comes from the value getConfig saved as
                        // short_video_gold.
                        ToastUtil.show("+"+PreferencesUtil.getInstance().getString("short_video_gold")+"金币");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bridge methods exposed to the page as "Js2Android". They are not called on the main thread,
     * which is why view and SDK work is passed to runOnUiThread or Util.runOnMainThread.
     */
    public class Js2AndroidInterface {

        /**
         * Must be this activity. Several methods cast it to WebViewActivity.
         */
        Context mContext;

        public Js2AndroidInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void save_openid(String s) {
            // commit writes synchronously. Any exception is swallowed, so a failed save is silent.
            SharedPreferences.Editor editor = PreferencesUtil.getInstance().context.getSharedPreferences("tang_sp", Context.MODE_PRIVATE).edit();
            editor.putString("openid", s);
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void report(String s) {
            // Reports a sign-in for user id s. The sign is computed over the timestamp and user
            // id, and both outcomes are ignored.
            List<OkHttpUtils.Param> params = new ArrayList<>();
            long time = System.currentTimeMillis();
            params.add(new OkHttpUtils.Param("userId", s));
            params.add(new OkHttpUtils.Param("package", "z"));
            params.add(new OkHttpUtils.Param("time", String.valueOf(time)));
            String encrypt = Cipher.encrypt(WebViewActivity.this, time + "_" + s);
            params.add(new OkHttpUtils.Param("sign", encrypt));
            String absoluteUrl = "https://game.example/app/api/plus_coin_sign.php";
            OkHttpUtils.post(absoluteUrl, params, new OkHttpUtils.ResultCallback<String>() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onSuccess(String response) {

                }
            });
        }

        @JavascriptInterface
        public void createPushMessage(String title, String content){
            Util.showNotification(mContext,title, content);
        }

        @JavascriptInterface
        public boolean getNotification() {
            boolean isOpened;
            // From Android O the importance check is used, and below it the app-wide enabled flag.
            // Either way the runtime permission must also be granted for true to be returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isOpened = NotificationManagerCompat.from(mContext).getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
            } else {
                isOpened = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
            }
            return isOpened && PermissionUtils.hasNotificationPermission(mContext);
        }

        @JavascriptInterface
        public void weChatImageShare(String imagePath, String platform) {
            // Downloads the image into the external cache, then shares or saves it according to
            // platform. An unknown platform downloads the file and does nothing else, and a failed
            // download is ignored.
            String cacheDir = getExternalCacheDir().getAbsolutePath();
            // 以图片地址的 MD5 作为缓存文件名
            String filename = "";
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(imagePath.getBytes());
                // BigInteger drops leading zeros, so the hex name can be shorter than 32
                // characters. If MD5 were unavailable the name would stay empty.
                filename = new BigInteger(1, md5.digest()).toString(16);
            } catch (Exception e) {
            }
            OkDownloader okDownloader = OkDownloader.getInstance();
            okDownloader.download(imagePath, cacheDir, filename, new OkDownloader.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    WXImageObject imgObj;
                    switch (platform) {
                        case "wechatFriends":
                        case "wechat":
                            imgObj = new WXImageObject();
                            String imageUri = null;
                            if (file != null && file.exists()) {
                                // WeChat needs a content Uri, not a file path. The authority must
                                // match the app's FileProvider, and read access is granted to
                                // WeChat's package. If the file is missing, imagePath stays null.
                                Uri uriForFile = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                                mContext.grantUriPermission("com.tencent.mm", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageUri = uriForFile.toString();
                            }
                            imgObj.imagePath = imageUri;
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            // "wechatFriends" posts to the timeline and "wechat" to a chat
                            // session.
                            if (platform.equals("wechatFriends")) {
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            } else {
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                            }
                            api.sendReq(req);
                            break;
                        case "qq":
                            // QQ share calls run on the main thread with the activity and the
                            // listener built in regToQQ.
                            Util.runOnMainThread(() -> {
                                Bundle params = new Bundle();
                                params.putString("imageLocalUrl", file.getAbsolutePath());
                                params.putString("appName", getResources().getString(R.string.app_name));
                                params.putInt("req_type", 5);
                                mTencent.shareToQQ(WebViewActivity.this, params, iUiListener);
                            });
                            break;
                        case "qqSpace":
                            Util.runOnMainThread(() -> {
                                Bundle params = new Bundle();
                                ArrayList<String> imageUrl = new ArrayList<>();
                                imageUrl.add(file.getAbsolutePath());
                                params.putString("title", "图片分享");
                                params.putInt("req_type", 3);
                                params.putStringArrayList("imageUrl", imageUrl);
                                params.putInt("cflag", 1);
                                params.putString("targetUrl", imagePath);
                                mTencent.shareToQzone(WebViewActivity.this, params, iUiListener);
                            });
                            break;
                        case "local":
                            String path = file.getAbsolutePath();
                            if(TextUtils.isEmpty(path)){
                                break;
                            }
                            File file1 = new File(path);
                            // From Android 10, the image is inserted through MediaStore. A missing
                            // file or an insert error ends the case without the toast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // android 10 以上通过MediaStore 添加图片
                                if(!file1.exists()){
                                    break;
                                }
                                try {
                                    MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file1.getAbsolutePath(), file1.getName(), null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            } else {
                                // Before Android 10, a row pointing at the file path is inserted
                                // and the media scanner is asked to index the file.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, file1.getAbsolutePath());
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + "");
                                Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file1.getAbsolutePath())));
                            }
                            // The download callback may not be on the main thread, so the toast is
                            // posted to it.
                            runOnUiThread(Js2AndroidInterface.this::showSavedToast);
                            break;
                    }
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadFailed(Exception e) {

                }
            });
        }

        @JavascriptInterface
        public void weChatShare(String title, String desc, String shareUrl, String platform) {
            WXMediaMessage msg;
            switch (platform) {
                case "wechatFriends":
                case "wechat":
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareUrl;
                    msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    if (platform.equals("wechatFriends")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    api.sendReq(req);
                    break;
                case "qq":
                    Util.runOnMainThread(() -> shareQq(title, desc, shareUrl));
                    break;
                case "qqSpace":
                    Util.runOnMainThread(() -> shareQzone(title, desc, shareUrl));
                    break;
            }
        }

        @JavascriptInterface
        public void weChatLogin() {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The timestamp is sent as the request state. The resulting code comes back through
            // the WeChatLoginEvent subscriber below.
            req.state = String.valueOf(System.currentTimeMillis());
            api.sendReq(req);
        }

        @JavascriptInterface
        public void show_insert() {
            if(configBean!=null){
                mediationInterstitial.load(WebViewActivity.this,configBean.insert_ad, new MediationInterstitial.InterstitialAdListener(){

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        if(mediationInterstitial!=null){
                            mediationInterstitial.show(WebViewActivity.this);
                        }
                    }

                    @Override
                    public void onInterstitialAdClose() {
                        runJs("javascript:insert_closed();");
                        state = 0;
                    }

                    @Override
                    public void onInterstitialAdError(int code, String message) {
                        Log.i("LLLog", "errorCode="+code+";errorMessage="+message);
                        runJs("javascript:insert_failed();");
                    }
                });
            }
        }

        @JavascriptInterface
        public void show_reward() {
            // Shows the reward ad that message 1 loaded earlier.
            mediationReward.show(WebViewActivity.this);
        }

        @JavascriptInterface
        public void fish_down() {
            state = 1;
            isRewardValid = false;
            if (configBean != null) {
                if(PreferencesUtil.getInstance().getBoolean("firstFishing", true)){
                    handler.sendEmptyMessageDelayed(1, (long) configBean.first_time * 1000);
                    SharedPreferences.Editor editor = PreferencesUtil.getInstance().context.getSharedPreferences("tang_sp", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("firstFishing", false);
                    try {
                        editor.commit();
                    } catch (Exception e) {
                    }
                } else {
                    targetTime = System.currentTimeMillis() + ((long) configBean.suc_time * 1000);
                    handler.sendEmptyMessageDelayed(0, 30000);
                }
            }
        }

        @JavascriptInterface
        public void fish_up() {
            state = 0;
        }

        @JavascriptInterface
        public int get_status(){
            return state;
        }

        @JavascriptInterface
        public void playVideo(){
            handler.removeMessages(FEED);
            runOnUiThread(this::onVideoPlayDone);
        }

        @JavascriptInterface
        public void setNotification() {
            PermissionUtils.requestNotificationPermission(mContext);
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
                    mContext.startActivity(intent);
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void js2playMusic() {
            WebViewActivity.playMusic();
        }

        @JavascriptInterface
        public void js2stopMusic() {
            WebViewActivity.stopMusic();
        }

        @JavascriptInterface
        public String getPackageName() {
            if(Objects.equals(mContext.getPackageName(), "com.zenlatra.fishing2")){
                return "com.zenlatra.fishingz";
            } else {
                return mContext.getPackageName();
            }

        }

        @JavascriptInterface
        public void open_short_video() {
            shortVideo.launch(ShortVideoActivity.newIntent(mContext));
        }

        @JavascriptInterface
        public void open_short_play() {
            shortPlay.launch(ShortPlayActivity.newIntent(mContext));
        }

        @JavascriptInterface
        public void videoAdInit(String ad_id, String user_id) {
            ((WebViewActivity)mContext).reward(ad_id, user_id);
        }

        @JavascriptInterface
        public void videoAdShow() {
            ((WebViewActivity)mContext).rewardShow();
        }

        @JavascriptInterface
        public void interstitialAdInit(String ad_id) {
            ((WebViewActivity)mContext).interstitial(ad_id);
        }

        @JavascriptInterface
        public void interstitialAdShow() {
            ((WebViewActivity)mContext).interstitialShow();
        }

        @JavascriptInterface
        public void switch_tab(String tabName) {
            ((WebViewActivity) mContext).runOnUiThread(()->switchTab(tabName));
        }

        @JavascriptInterface
        public void showToast(final String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        private void switchTab(String s){
            // Any tab other than "fishing" destroys the current feed ad and empties the container.
            // Returning to fishing shows nothing until the next FEED message.
            inHome = s.equals("fishing");
            if(!inHome && mediationFeed!=null){
                TTNativeAd ad = mediationFeed.ad;
                if(ad!=null){
                    ad.destroy();
                }
                adContainer.removeAllViews();
            }
        }

        private void showSavedToast() {
            showToast("分享海报已保存到系统相册！");
        }

        private void onVideoPlayDone() {
            PreferencesUtil.getInstance().getBoolean("videoIsPlay", false);
            // Schedules a feed ad load 3 s later.
            handler.sendEmptyMessageDelayed(FEED, 3000);
        }

        /**
         * Builds a link share for QQ. Callers run it on the main thread.
         */
        private void shareQq(String title, String desc, String shareUrl) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", shareUrl);
            params.putString("appName", getResources().getString(R.string.app_name));
            mTencent.shareToQQ(WebViewActivity.this, params, iUiListener);
        }

        /**
         * Builds a link share for QZone with the same target URL. Callers run it on the main
         * thread.
         */
        private void shareQzone(String title, String desc, String shareUrl) {
            Bundle params = new Bundle();
            params.putInt("req_type", 3);
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", shareUrl);
            params.putInt("cflag", 1);
            mTencent.shareToQzone(WebViewActivity.this, params, iUiListener);
        }
    }


    /**
     * Exposed to the page as "Android2Js". calculateSquare is called from the page and hands the
     * value back to the page function of the same name on the UI thread.
     */
    public class Android2JsInterface {
        WebView mWebView;
        Context mContext;

        public Android2JsInterface(Context c, WebView w) {
            mContext = c;
            mWebView = w;
        }

        @JavascriptInterface
        public void calculateSquare(int value) {
            ((WebViewActivity) mContext).runOnUiThread(() -> evaluateSquare(value));
        }

        private void evaluateSquare(int value) {
            mWebView.evaluateJavascript("javascript:calculateSquare("+value+")", null);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        StatusCompatUtils.setStatusBar(this);
        if (!this.isFinishing()) { //布局延伸到状态栏下
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        webView = findViewById(R.id.webView);
        adContainer = findViewById(R.id.ad_container);
        videoView = findViewById(R.id.video_view);
        videoViewLayout = findViewById(R.id.video_view_layout);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith("https://work.weixin.qq.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 处理自定义 URL
                if(url.startsWith("https://work.weixin.qq.com")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // 将定义好的 JavaScript 接口，通过 addJavascriptInterface 添加到 Html 页面中
        // 并且关联一个别名，在 Html 页面中通过这个别名来唯一确定一个类
        // 注意 注入的接口，单独运行在一个线程
        webView.addJavascriptInterface(new Js2AndroidInterface(this), "Js2Android");
        webView.addJavascriptInterface(new Android2JsInterface(this, webView), "Android2Js");
        WebSettings settings = webView.getSettings();
        //支持javascript脚本
        settings.setJavaScriptEnabled(true);
        //自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);
    }

    private void handleShortVideoResult(ActivityResult result) {
        // Only RESULT_OK with a non-empty "url" extra changes the page. Cancel results are
        // ignored.
        if (result.getResultCode() == Activity.RESULT_OK) {
            String url = result.getData().getStringExtra("url");
            if (!TextUtils.isEmpty(url) && webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    private void handleShortPlayResult(ActivityResult result) {
        // Same handling as the short video result: RESULT_OK with a non-empty url loads it.
        if (result.getResultCode() == Activity.RESULT_OK) {
            String url = result.getData().getStringExtra("url");
            if (!TextUtils.isEmpty(url) && webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Cancel action of the privacy dialog: leaving closes the app screen without initialising
     * anything.
     */
    private void finishActivity(View v) {
        finish();
    }

    private void confirmPrivacy(View v) {
        // Saves firstOpen as false so later launches skip the dialog, then runs the startup that
        // onCreate deferred.
        SharedPreferences.Editor editor = PreferencesUtil.getInstance().context.getSharedPreferences("tang_sp", Context.MODE_PRIVATE).edit();
        editor.putBoolean("firstOpen", false);
        try {
            editor.commit();
        } catch (Exception e) {
        }
        dialog.dismiss();
        initData();
    }

    /**
     * Requires initData to have created mediaPlayer. The player loops, so music plays until
     * stopped.
     */
    private static void playMusic() {
        mediaPlayer.start();
        isPlaying = true;
    }

    private static void stopMusic() {
        // Pausing and seeking to 0 makes the next play start from the beginning. Calling it when
        // not playing does nothing.
        if(isPlaying){
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            isPlaying = false;
        }
    }

    @JavascriptInterface
    public void runJs(final String js) {
        runOnUiThread(()-> webView.evaluateJavascript(js, null));
    }

    private void playerVideo() {
        // Plays the bundled raw video in an overlay. When it ends the overlay is hidden and a feed
        // ad load follows 3 s later. Errors are swallowed, so the overlay may simply stay hidden.
        try {
            String VideoPath = "android.resource://"
                    + getPackageName() + "/" + R.raw.video;
            Uri uri = Uri.parse(VideoPath);
            videoView.setVideoURI(uri);
            videoViewLayout.setVisibility(View.VISIBLE);
            videoView.setOnCompletionListener(mediaPlayer -> {
                handler.sendEmptyMessageDelayed(FEED, 3000);
                videoViewLayout.setVisibility(View.GONE);
                videoPlaying = false;
            });
            videoView.start();
            videoPlaying = true;
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // Pauses the overlay video. onResume resumes it only if videoPlaying is still true.
        super.onPause();
        isResume = false;
        if(videoView!=null){
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Restarts the page timer that onStop paused.
        runJs("javascript:timer_switch(true);");
        // When developer options are on, shows a message and finishes the screen one second later,
        // on every resume.
        if(Settings.Secure.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
            Toast.makeText(this, "请在系统设置里搜索【开发者】，关闭后再进入使用。", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(this::finish,1000);
        }
        if(videoView!=null && videoPlaying){
            videoView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases everything initData and onCreate set up. handler is set to null after its
        // messages are cleared.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(mediationFeed!=null){
            TTNativeAd ad =  mediationFeed.ad;
            if(ad!=null){
                ad.destroy();
            }
            adContainer.removeAllViews();
        }
        shortVideo.unregister();
        shortPlay.unregister();
        if(wxReceiver!=null){
            unregisterReceiver(wxReceiver);
        }
        if(mediaPlayer!=null){
            mediaPlayer.release();
            isPlaying = false;
        }
    }

    private void initData() {

        regToWx();
        regToQQ();

        EdgeToEdge.enable(this);
        // 添加回调
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        mediaPlayer = MediaPlayer.create(this, R.raw.music);
        mediaPlayer.setLooping(true);
        EventBus.getDefault().register(this);

        // Asks for the notification permission only when it is missing.
        if (!PermissionUtils.hasNotificationPermission(this)) {
            PermissionUtils.requestNotificationPermission(this);
        }

        getConfig();
        webView.loadUrl(homeUrl);
    }

    private void initAd(){
        // 初始化穿山甲
        TTAdManagerHolder.init(WebViewActivity.this, configBean.app_id);
        TTAdManagerHolder.start(getApplication());
        // 广告
        mediationReward = new MediationReward();
        mediationInterstitial = new MediationInterstitial();
        cycleInterstitial = new MediationInterstitial();
        mediationFeed = new MediationFeed();
    }

    private void getConfig(){
        // Fetches the remote config. On success it saves the gold amounts, may show an update
        // dialog, builds the ads and sets CYCLE_TIME. Failure is only logged, so ads stay
        // uninitialised for this session.
        try {
            OkHttpUtils.ResultCallback<ConfigBean> resultCallback = new OkHttpUtils.ResultCallback<ConfigBean>() {
                @Override
                public void onSuccess(ConfigBean response) {
                    configBean = response;
                    SharedPreferences.Editor editor = PreferencesUtil.getInstance().context.getSharedPreferences("tang_sp", Context.MODE_PRIVATE).edit();
                    editor.putString("short_video_gold", String.valueOf(response.short_video_gold));
                    try {
                        editor.commit();
                    } catch (Exception e) {
                    }
                    SharedPreferences.Editor editor2 = PreferencesUtil.getInstance().context.getSharedPreferences("tang_sp", Context.MODE_PRIVATE).edit();
                    editor2.putString("short_play_gold", String.valueOf(response.short_play_gold));
                    try {
                        editor2.commit();
                    } catch (Exception e) {
                    }
                    int currentVersionCode = 0;
                    try {
                        currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    } catch (Exception e) {
                    }
                    // For example, a server versionCode of 12 against an installed 11 shows the
                    // dialog, which neither back nor an outside touch can dismiss.
                    if(response.versionCode>currentVersionCode){
                        UpdateBean updateBean = new UpdateBean(response.versionCode,response.versionName,response.apkUrl,response.updateMessage);
                        UpdateDialog dialog = new UpdateDialog(WebViewActivity.this,updateBean,null);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    initAd();
                    CYCLE_TIME = response.video_time * 1000;
                }
                @Override
                public void onFailure(Exception e) {
                    Log.i("LLLog", e.toString());
                }
            };
            // 发送 GET
            OkHttpUtils.getInstance().enqueue(resultCallback,new Request.Builder().url("https://game.example/app/api/config1.php").build());
        } catch (Exception e) {
            // ignore exception
        }
    }

    private void regToQQ() {
        // 初始化 QQ 互联 SDK
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, getPackageName() + ".fileprovider");
        Tencent.setIsPermissionGranted(true);

        iUiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.i("WebViewActivity", "onComplete");
            }

            @Override
            public void onError(UiError uiError) {
                Log.i("WebViewActivity", "onError");
            }

            @Override
            public void onCancel() {

                Log.i("WebViewActivity", "onCancel");
            }

            @Override
            public void onWarning(int i) {

                Log.i("WebViewActivity", "onWarning");
            }
        };
    }

    private void regToWx() {
        // Registers the app with WeChat, and again whenever WeChat broadcasts a refresh. The
        // receiver exists only from Android O, so below that wxReceiver stays null, which
        // onDestroy checks.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(
                wxReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // 将该app注册到微信
                        api.registerApp("YOUR_WECHAT_APP_ID");
                    }
                }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED);
        }
    }

    private void loadFeedAd() {
        // Replaces the feed ad only on the fishing tab while no bite is pending (state not 2).
        // Whatever happens, the next FEED is posted 60 s later, so a refresh at time t is followed
        // by one at t plus 60 s.
        if(mediationFeed!=null && inHome && state!=2){
            TTNativeAd ad =  mediationFeed.ad;
            if(ad!=null){
                ad.destroy();
            }
            adContainer.removeAllViews();
            if(configBean!=null){
                mediationFeed.show(this, configBean.feed_ad, feedListener);
            }
        }
        handler.sendEmptyMessageDelayed(FEED, 60000);
    }

    /**
     * Rechecks the tab and state when the ad arrives, since either can change during loading. A
     * late ad is destroyed instead of shown.
     */
    private MediationFeed.LoadAdListener feedListener = new MediationFeed.LoadAdListener(){

        @Override
        public void onAdShow(View adView) {
            if(inHome && state!=2) {
                runJs("javascript:feedAdLoad(true);");
                if(adView!=null){
                    // A View may have only one parent, so the ad view is detached from any
                    // previous container before it is added.
                    ViewParent parent = adView.getParent();
                    if(parent instanceof ViewGroup){
                        ((ViewGroup) parent).removeView(adView);
                    }
                }
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else {
                TTNativeAd ad = mediationFeed.ad;
                if(ad!=null){
                    ad.destroy();
                }
                adContainer.removeAllViews();
            }
        }

        @Override
        public void onAdClose() {
            adContainer.removeAllViews();
        }

        @Override
        public void onAdError(int i, String s) {
            if (inHome && state!=2) {
                runJs("javascript:feedAdLoad(false);");
            }
        }
    };

    @Subscribe
    public void interAd(InterAdEvent event){
        String simpleName = App.currentActivity.getClass().getSimpleName();
        if(adActivityList.contains(simpleName)){
            if(event.isShowAd()){
                handler.sendEmptyMessageDelayed(CYCLE, CYCLE_TIME);
            } else {
                handler.removeMessages(CYCLE);
            }
        }
    }

    /**
     * 微信登录获取 code 之后回调的事件
     *
     * @param event 接收 code
     */
    @Subscribe
    public void weChatLogin(WeChatLoginEvent event) {
        // Hands the WeChat auth code to the page function wxCode as a quoted string.
        runJs("javascript:wxCode(\"" + event.code + "\");");
    }

    // 广告
    public void reward(String ad_id,String user_id) {
        mediationReward.load(this,ad_id,user_id,this);
    }

    public void rewardShow(){
        mediationReward.show(this);
    }

    public void interstitial(String ad_id) {
        mediationInterstitial.load(this, ad_id, this);
    }

    public void interstitialShow() {
        mediationInterstitial.show(this);
    }

    @Override
    public void onAdError(int code, String message) {
        Log.e("WebViewActivity", "广告加载失败: 错误码=" + code + ", 错误信息=" + message);
        if(configBean!=null){
            long current = System.currentTimeMillis();
            targetTime = current + ((long) configBean.fail_time * 1000);
            handler.sendEmptyMessageDelayed(0, 30000);
        }
    }

    @Override
    public void onAdShow() {
        if (mediationReward != null){
            String strEcpm = "";
            try {
                TTRewardVideoAd rewardAd = mediationReward.ad;
                if (rewardAd != null) {
                    String showEcpm = rewardAd.getMediationManager().getShowEcpm().getEcpm();
                    if (showEcpm != null) {
                        strEcpm = showEcpm;
                    }
                }
            } catch (Exception e) {
            }
            ecpm = strEcpm;
        }
    }

    @Override
    public void onAdClose() {
        Log.i("WebViewActivity", "激励广告已关闭");
        runJs("javascript:reward_closed(" + isRewardValid + ",\"" + ecpm + "\");");
    }

    @Override
    public void onInterstitialAdClose() {
        Log.i("WebViewActivity", "插屏广告已关闭");
        runJs("javascript:interstitialAdClosed();");
    }

    @Override
    public void onInterstitialAdError(int code, String message) {
        Log.e("WebViewActivity", "广告加载失败: 错误码=" + code + ", 错误信息=" + message);
        runJs("javascript:insert_closed();");
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        state = 2;
        if(mediationFeed!=null){
            TTNativeAd ad1 = mediationFeed.ad;
            if(ad1!=null){
                ad1.destroy();
            }
            adContainer.removeAllViews();
        }
        if (!isResume ||!webView.getUrl().endsWith("fishing1.html")) {
            Activity activity = App.currentActivity;
            Util.showDialog(activity, "恭喜","有鱼咬钩了,快去收鱼！", "去收鱼", activity);
        }
        // 推送
        if(configBean!=null){
            Util.showNotification(this,configBean.notic_title,configBean.notic_content);
        }

        String currentUrl = webView.getUrl();
        if (Objects.equals(currentUrl, homeUrl)) {
            runJs("javascript:change_status("+state+");");
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {

    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        this.isRewardValid = isRewardValid;
        if(!isRewardValid){
            RewardBundleModel rewardBundleModel = new RewardBundleModel();
            //奖励校验错误码
            rewardBundleModel.errorCode = extraInfo.getInt("reward_extra_key_error_code");
            //详细错误信息
            String erroMsg = extraInfo.getString("reward_extra_key_error_msg");
            // 激励广告配置 中的建议奖励名称
            String rewardName = extraInfo.getString("reward_extra_key_reward_name");
            //奖励数量
            int rewardAmount = extraInfo.getInt("reward_extra_key_reward_amount");
            //对应激励达成的特定条件的奖励，rit仅支持全屏视频广告
            float rewardPropose = extraInfo.getFloat("reward_extra_key_reward_propose");
            // 奖励校验失败时上报服务端
            MediationAdEcpmInfo ecpmInfo = null;
            try {
                TTRewardVideoAd rewardAd = mediationReward.ad;
                if (rewardAd != null) {
                    ecpmInfo = rewardAd.getMediationManager().getShowEcpm();
                }
            } catch (Exception e) {
            }
            String requestId = ecpmInfo != null ? ecpmInfo.getRequestId() : "";
            if(TextUtils.isEmpty(requestId)){
                requestId="";
            }
            List<OkHttpUtils.Param> params = new ArrayList<>();
            long time = System.currentTimeMillis();
            String userId = PreferencesUtil.getInstance().getString("openid");
            params.add(new OkHttpUtils.Param("userId", userId));
            params.add(new OkHttpUtils.Param("package", "z"));
            params.add(new OkHttpUtils.Param("errorCode",String.valueOf(rewardBundleModel.errorCode)));
            params.add(new OkHttpUtils.Param("request_id",requestId));
            params.add(new OkHttpUtils.Param("time", String.valueOf(time)));
            String encrypt = Cipher.encrypt(this, requestId + "_" + time + "_" + userId);
            params.add(new OkHttpUtils.Param("sign", encrypt));
            String absoluteUrl = "https://game.example/app/api/reward_fail.php";
            OkHttpUtils.post(absoluteUrl, params, new OkHttpUtils.ResultCallback<String>() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onSuccess(String response) {

                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        String type = intent.getStringExtra("type");
        if (type != null && type.equals("fishing")) {
            runJs("javascript:window.location.href = 'https://game.example/app/fishing1.html'");
        }
    }

    @Override
    public void onStop() {
        // Pauses the page timer. onResume switches it back on.
        super.onStop();
        runJs("javascript:timer_switch(false);");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.BLACK);
        setContentView(R.layout.activity_web_view);
        initView();
        adActivityList.add("ShortPlayActivity");
        adActivityList.add("DJXDramaDetailActivity");
        adActivityList.add("ShortVideoActivity");
        adActivityList.add("DPDrawPlayActivity");

        shortVideo = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleShortVideoResult(result);
        });

        shortPlay = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleShortPlayResult(result);
        });

        // First launch waits for consent: confirm runs confirmPrivacy and then initData, while
        // cancel finishes the screen.
        if (PreferencesUtil.getInstance().getBoolean("firstOpen", true)) {
            dialog = new PrivacyDialog(this);
            dialog.setCancelClick(view -> finishActivity(view));
            dialog.setConfirmClick(view -> {
                confirmPrivacy(view);
            });
            dialog.show();
        }else{
            initData();
        }
    }
}
