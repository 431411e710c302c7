/*
 * Screen that initialises the ad SDK, builds one helper per ad format and shows ads from public
 * View handlers. onCreate must run first, because the helpers and the container are only assigned
 * there and every handler dereferences them. Interstitial and reward ads are requested on demand
 * and shown from their load callbacks. Splash and banner ads render into the shared ad container.
 * A button opens WebViewActivity.
 */
package com.zenlatra.fishing2.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenlatra.fishing1.R;
import com.zenlatra.fishing2.ad.MediationBanner;
import com.zenlatra.fishing2.ad.MediationDraw;
import com.zenlatra.fishing2.ad.MediationFeed;
import com.zenlatra.fishing2.ad.MediationInterstitial;
import com.zenlatra.fishing2.ad.MediationReward;
import com.zenlatra.fishing2.ad.MediationSplash;
import com.zenlatra.fishing2.ad.TTAdManagerHolder;

public class MainActivity extends AppCompatActivity {

    private MediationSplash mediationSplash;
    private MediationBanner mediationBanner;
    private MediationFeed mediationFeed;
    private MediationDraw mediationDraw;
    private MediationInterstitial mediationInterstitial;
    private MediationReward mediationReward;
    /**
     * Shared target view for splash and banner ads, bound in onCreate.
     */
    private FrameLayout container;

    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        return applyInsets(v, insets);
    }

    /**
     * Pads the view by the system bar insets, so a 24 px status bar gives 24 px of top padding,
     * and returns the insets as they came so they are not consumed.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * The public void method taking one View matches Android's XML onClick handler shape; it needs
     * onCreate to have assigned mediationBanner and container.
     */
    public void banner(View view) {
        mediationBanner.show(this, container);
    }

    public void feed(View view) {
        mediationFeed.show(this, "", null);
    }

    public void draw(View view) {
        mediationDraw.show(this);
    }

    public void interstitial(View view) {
        // In this class show is only called from the load callback, so it runs once the
        // interstitial has loaded.
        mediationInterstitial.load(this, "YOUR_INTERSTITIAL_AD_ID", new MediationInterstitial.InterstitialAdListener() {
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mediationInterstitial.show(MainActivity.this);
            }
        });
    }

    public void reward(View view) {
        // Same load-then-show order as the interstitial, with an extra empty string argument
        // passed to load.
        mediationReward.load(this, "YOUR_REWARD_AD_ID", "", new MediationReward.LoadAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mediationReward.show(MainActivity.this);
            }
        });
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised and started before the helpers are created and before any
        // handler can fire.
        TTAdManagerHolder.init(this, "YOUR_APP_ID");
        TTAdManagerHolder.start(this.getApplication());
        mediationSplash = new MediationSplash();
        mediationBanner = new MediationBanner();
        mediationFeed = new MediationFeed();
        mediationDraw = new MediationDraw();
        mediationInterstitial = new MediationInterstitial();
        mediationReward = new MediationReward();
        // Edge-to-edge drawing is enabled before the layout is set, and the insets listener below
        // then restores padding for the system bars on the main view.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        container = findViewById(R.id.ad_container);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), MainActivity::applyWindowInsets);


        Button button = findViewById(R.id.button);
        // Opens WebViewActivity with an intent that carries no extras.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, WebViewActivity.class);
                startActivity(intent);
            }
        });
    }

    public void splash(View view) {
        mediationSplash.show(this, container);
    }


}
