/*
 * Sets up the application process: it gives the preferences helper its context, keeps track of the
 * front activity, and turns each activity resume and pause into an InterAdEvent on the default
 * EventBus. After that it starts the drama SDK and the short-video SDK holders.
 */
package com.zenlatra.fishing2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlatra.fishing2.bean.InterAdEvent;
import com.zenlatra.fishing2.pangrowth.media.init.DJXHolder;
import com.zenlatra.fishing2.pangrowth.media.init.MediaInitHelper;
import com.zenlatra.fishing2.utils.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {

    /**
     * The activity in front, set on every resume; the SDKs' own pages count too.
     */
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because PreferencesUtil and ToastUtil both read this context, and
        // a call to either before this line would hit a null context.
        PreferencesUtil.getInstance().context = this;
        // The game page's interstitial cycle follows which page is in front (WebViewActivity.interAd).
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = activity;
                // A resume posts true and a pause posts false, so moving between pages gives false
                // for the old page and then true for the new one.
                EventBus.getDefault().post(new InterAdEvent(true));
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                EventBus.getDefault().post(new InterAdEvent(false));
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        // 短剧与短视频 SDK
        DJXHolder.init(this);
        MediaInitHelper.init(this);
    }
}
