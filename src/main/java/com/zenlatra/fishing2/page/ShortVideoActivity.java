/*
 * Counterpart screen that hosts a DP Draw-feed widget fragment under a WebView navigation bar. If
 * DPSdk reports a successful start, onCreate triggers widget creation, which retries every 100 ms
 * until MediaInitHelper reports initialisation done. The page's script bridge can replace this
 * screen with ShortPlayActivity or return a tab URL to the caller. onDestroy tears down the widget
 * and any pending retries.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.pangrowth.media.init.MediaInitHelper;
import com.zenlatra.fishing2.utils.StatusCompatUtils;

public class ShortVideoActivity extends BaseActivity {
    /**
     * Null until initDrawWidget gets past its readiness check.
     */
    private IDPWidget mIDPWidget = null;
    private WebView webView;
    /**
     * Guards init so that widget creation starts only once.
     */
    private boolean isInited = false;
    /**
     * Posts the 100 ms retries; onDestroy removes queued retries and nulls it.
     */
    private Handler handler = new Handler();
    private ActivityResultLauncher<Intent> shortPlay = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化控件
        initView();
        // When the start failed, init is never called here, so the fragment area stays empty while
        // the nav page still works.
        if (DPSdk.isStartSuccess()) {
            init();
        }

         // Registered during onCreate, as the result API requires before the STARTED state.
         shortPlay = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                ShortVideoActivity::onShortVideoResult);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ShortVideoActivity.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Widget teardown comes before retry cleanup; the queued retries are removed so none fires
        // on a destroyed activity.
        if (mIDPWidget != null) {
            mIDPWidget.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        shortPlay.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the widget fragment only once the widget exists.
        if (mIDPWidget != null) {
            mIDPWidget.getFragment().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIDPWidget != null) {
            mIDPWidget.getFragment().onPause();
        }
    }

    private static void onShortVideoResult(ActivityResult result) {
        handleShortVideoResult(result);
    }

    private static void handleShortVideoResult(ActivityResult result) {
    }




    /**
     * isInited is set even if initDrawWidget has only queued a retry.
     */
    private void init() {
        if (isInited) {
            return;
        }
        // 成功则立即实例化 Widget
        initDrawWidget();

        isInited = true;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        StatusCompatUtils.setStatusBar(this);
        // 布局延伸到状态栏下方
        if (!ShortVideoActivity.this.isFinishing()) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
        webView = findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        // URLs with the matched prefix open externally through ACTION_VIEW, returning true so the
        // WebView skips them; all other URLs return false and load in place. Both overloads share
        // this rule.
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
        // Exposed to page scripts as Js2Android; only methods annotated @JavascriptInterface are
        // callable.
        webView.addJavascriptInterface(new Js2AndroidInterface(this), "Js2Android");
        webView.loadUrl("https://web.example/app/navbar.html");
    }

    private void initDrawWidget() {
        // Keeps re-posting itself every 100 ms, with no limit, until MediaInitHelper.initialized
        // turns true.
        if (!MediaInitHelper.initialized) {
            handler.postDelayed(() -> initDrawWidget(), 100);
            return;
        }
        // 创建 Draw 页 Widget 参数
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain();
        // 获取状态栏高度
        int statusBarHeight = 0;
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            // For example, 63 px at density 2.625 gives (int)(24.0 + 0.5) = 24 dp for the title
            // margin set below.
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        //考虑到titleTopMargin的单位为dp，而statusBarHeight是px，所以需要做一次像素与密度的转换
        params.titleTopMargin((int) (statusBarHeight / getResources().getDisplayMetrics().density + 0.5f));

        // 创建 Draw 页 Widget
        mIDPWidget = DPSdk.factory().createDraw(params);
        // 将短视频页面 Fragment 添加到布局中
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces any fragment already in frame_layout with the widget's fragment.
        transaction.replace(R.id.frame_layout, mIDPWidget.getFragment());
        // Allows the commit even after state saving, since this can run from a delayed retry.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Its methods run on the WebView's JavaScript thread.
     */
    public class Js2AndroidInterface {
        Context mContext;
        public Js2AndroidInterface(Context context) {
            mContext = context;
        }
        @JavascriptInterface
        public void open_short_play() {
            // Opens ShortPlayActivity through the registered launcher and finishes this screen
            // right after.
            shortPlay.launch(ShortPlayActivity.newIntent(mContext));
            finish();
        }

        @JavascriptInterface
        public void switch_tab(String url) {
            // Hands the URL back as the "url" extra with RESULT_OK, then finishes.
            Intent data = new Intent();
            data.putExtra("url", url);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
