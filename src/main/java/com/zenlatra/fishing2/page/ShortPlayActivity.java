/*
 * Screen that hosts a DJX Draw-feed widget fragment beneath a WebView navigation bar whose page
 * calls back into Java. onCreate inflates the views and loads the nav page. When the DJX SDK
 * reports a successful start, it also creates the widget, polling every 100 ms until DJXHolder
 * marks initialisation done. Drama episodes are unlocked by a listener that confirms each unlock
 * at once. The page can swap this screen for ShortVideoActivity or return a tab URL to the caller,
 * and the widget fragment follows the activity's resume, pause and destroy.
 */
package com.zenlatra.fishing2.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;
import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.pangrowth.media.init.DJXHolder;
import com.zenlatra.fishing2.utils.StatusCompatUtils;

import java.util.Map;

public class ShortPlayActivity extends BaseActivity {
    /**
     * Stays null until the delayed widget creation succeeds, so every lifecycle forward checks it
     * first.
     */
    private IDJXWidget mIDJXWidget = null;
    private WebView webView;
    /**
     * Set by init so that widget creation is started at most once.
     */
    private boolean isInited = false;
    /**
     * Drives the 100 ms retry loop in initDrawWidget; onDestroy clears pending retries and nulls
     * it.
     */
    private Handler handler = new Handler();
    /**
     * Launcher used by the JavaScript bridge to open ShortVideoActivity.
     */
    private ActivityResultLauncher<Intent> shortVideo = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        // If the SDK start did not succeed, no widget is created, because init has no other caller
        // in this class; the nav page still loads.
        if (DJXSdk.isStartSuccess()) {
            init();
        }
        // Registration happens inside onCreate, because the activity result API requires launchers
        // to be registered before the activity reaches STARTED.
        shortVideo = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                ShortPlayActivity::onShortPlayResult);
    }


    public static Intent newIntent(Context context) {
        return new Intent(context, ShortPlayActivity.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the widget and drops any queued initDrawWidget retry, so no fragment
        // transaction is attempted after teardown.
        if (mIDJXWidget != null) {
            mIDJXWidget.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Releases the launcher registered in onCreate.
        shortVideo.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while widget creation is still waiting on the retry loop.
        if (mIDJXWidget != null) {
            mIDJXWidget.getFragment().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIDJXWidget != null) {
            mIDJXWidget.getFragment().onPause();
        }
    }

    private static void onShortPlayResult(ActivityResult result) {
        handleShortPlayResult(result);
    }

    private static void handleShortPlayResult(ActivityResult result) {
    }




    /**
     * isInited becomes true even when initDrawWidget has only scheduled a retry, so the flag means
     * that creation has started, not that the widget exists.
     */
    private void init() {
        if (isInited) {
            return;
        }
        initDrawWidget();
        isInited = true;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        StatusCompatUtils.setStatusBar(this);
        // 布局延伸到状态栏下方
        if (!ShortPlayActivity.this.isFinishing()) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
        webView = findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        // Both overloads apply the same rule, covering the request-based and the older
        // string-based callback. Returning true hands a URL with the matched prefix to an external
        // app through ACTION_VIEW, while false lets the WebView load the URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith("https://work.weixin.qq.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("https://work.weixin.qq.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        // Page scripts see the bridge as the global Js2Android and can only call its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(new Js2AndroidInterface(this), "Js2Android");
        webView.loadUrl("https://web.example/app/navbar_short_play.html");
    }

    private void initDrawWidget() {
        // Polls every 100 ms with no retry limit until DJXHolder reports that initialisation is
        // done.
        if (!DJXHolder.initialized) {
            handler.postDelayed(() -> initDrawWidget(), 100);
            return;
        }
        // 创建 Draw 页 Widget 参数
        DJXWidgetDrawParams params = DJXWidgetDrawParams.obtain();
        // 获取状态栏高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the system dimension is absent, which leaves the height at
        // 0 px.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            // For example, 72 px at density 3.0 becomes (int)(24.0 + 0.5) = 24 dp of title margin,
            // and 74 px becomes (int)(24.67 + 0.5) = 25 dp.
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        params.mDrawChannelType = 3;
        //考虑到titleTopMargin的单位为dp，而statusBarHeight是px，所以需要做一次像素与密度的转换
        params.titleTopMargin((int) (statusBarHeight / getResources().getDisplayMetrics().density + 0.5f));
            // Adds the drama detail settings, including the unlock listener built below.
            params.detailConfig(getDjxDramaDetailConfig());
        // 创建 Draw 页 Widget
        mIDJXWidget = DJXSdk.factory().createDraw(params);
        // 将短视频页面 Fragment 添加到布局中
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment currently occupies frame_layout.
        transaction.replace(R.id.frame_layout, mIDJXWidget.getFragment());
        // This may run from a delayed retry after state was saved, where a plain commit would
        // throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @NonNull
    private DJXDramaDetailConfig getDjxDramaDetailConfig() {
        // Integer.MAX_VALUE is the largest int value; it is passed both as the ad position and as
        // the listener's lockSet.
        int adPosition = Integer.MAX_VALUE;
        return DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_COMMON, adPosition,
                new DefaultDramaUnlockListener(adPosition, null));
    }

    // 默认解锁监听 (针对MODE_COMMON情况)
    public class DefaultDramaUnlockListener implements IDJXDramaUnlockListener {

        /**
         * Reported back unchanged in every unlock confirmation.
         */
        private int lockSet;
        /**
         * Optional delegate, null where getDjxDramaDetailConfig creates this listener.
         */
        private IDJXDramaUnlockListener listener;

        public DefaultDramaUnlockListener(int lockSet, IDJXDramaUnlockListener listener) {
            this.lockSet = lockSet;
            this.listener = listener;
        }

        /**
         * Builds the unlock info from the drama id, lockSet and the ad unlock method without
         * showing anything. The delegate is told only after the confirmation has been sent, so it
         * cannot prevent the unlock.
         */
        @Override
        public void unlockFlowStart(@NonNull DJXDrama djxDrama, @NonNull UnlockCallback unlockCallback, @Nullable Map<String, ?> map) {
            // 直接确认解锁
            unlockCallback.onConfirm(new DJXDramaUnlockInfo(
                    djxDrama.id,
                    lockSet,
                    DJXDramaUnlockMethod.METHOD_AD,
                    false,
                    "",
                    false,
                    DJXUnlockModeType.UNLOCKTYPE_DEFAULT
            ));
            if (listener != null) {
                listener.unlockFlowStart(djxDrama, unlockCallback, map);
            }
        }

        @Override
        public void unlockFlowEnd(@NonNull DJXDrama djxDrama, @Nullable UnlockErrorStatus unlockErrorStatus, @Nullable Map<String, ?> map) {
        }

        @Override
        public void showCustomAd(@NonNull DJXDrama djxDrama, @NonNull CustomAdCallback customAdCallback) {
        }
    }






    /**
     * Bridge methods are invoked from the WebView's JavaScript thread, not the main thread.
     */
    public class Js2AndroidInterface {
        Context mContext;
        public Js2AndroidInterface(Context context) {
            mContext = context;
        }
        @JavascriptInterface
        public void open_short_video() {
            // Starts ShortVideoActivity and then closes this screen, so the two trade places in
            // the back stack.
            shortVideo.launch(ShortVideoActivity.newIntent(mContext));
            finish();
        }

        @JavascriptInterface
        public void switch_tab(String url) {
            // Returns the page-supplied URL under the "url" extra with RESULT_OK, then closes so
            // the caller can switch tabs.
            Intent data = new Intent();
            data.putExtra("url", url);
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
