package com.zenlatra.fishing2.bean;

/**
 * The game server's config (config1.php), filled by Gson under the JSON's own names.
 */
public class ConfigBean {
    public String app_id;
    public String reward_ad;
    public String video_ad;
    public String feed_ad;
    public String insert_ad;
    public int short_video_gold;
    public int short_play_gold;
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public String updateMessage;
    /** Seconds between the interstitials on the short-video pages. */
    public int video_time;
    /** Seconds before the reward ad is tried again after a load error. */
    public int fail_time;
    /** Seconds until the first fish bites. */
    public int first_time;
    /** Seconds until a later fish bites. */
    public int suc_time;
    public String notic_title;
    public String notic_content;
}
