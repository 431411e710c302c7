package com.zenlatra.fishing2.ad;

/**
 * The splash ad: loaded and shown like the banner, into the container it is given.
 */
public class MediationSplash extends MediationBanner {

    public MediationSplash() {
        super("YOUR_SPLASH_AD_ID");
    }
}
