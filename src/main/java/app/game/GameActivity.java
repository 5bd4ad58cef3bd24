/*
 * Game screen that sets up ads and billing around a plain FrameLayout content view. onCreate
 * records the activity in GameConfig, reads the banner, interstitial and reward unit ids from
 * manifest meta-data, initializes the ad manager with the container, and attaches billing. Resume,
 * pause and destroy are forwarded to billing.
 */
package app.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import ads.AdManager;
import ads.AdUnitIds;
import ads.BannerAdManager;
import ads.InterstitialAdManager;
import ads.RewardedAdManager;
import app.billing.BillingApi;
import app.billing2.BillingManager;
import app.bridge.GameConfig;
import util.PrefsStore;

// 游戏页面：游戏由 LayaAir 引擎载入；这里设置广告与支付
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Recorded before ads and billing are set up, so code that reads the activity from
        // GameConfig finds this one.
        GameConfig.getInstance().activity = this;
        // Unit ids come from manifest meta-data and are assigned before AdManager.init below, so
        // changing a unit means changing the manifest.
        BannerAdManager.getInstance().setUnitId(PrefsStore.getMetaDataString(this, AdUnitIds.maxBannerUnitIdName));
        InterstitialAdManager.getInstance().setUnitId(PrefsStore.getMetaDataString(this, AdUnitIds.maxInterstitialUnitIdName));
        RewardedAdManager.getInstance().setAdUnitId(PrefsStore.getMetaDataString(this, AdUnitIds.maxRewardUnitIdName));
        AdManager.getInstance().init(this, container);
        BillingManager.getInstance().attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Billing pauses before super.onPause, mirroring onResume, where it resumes after super.
        BillingManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Billing is released before super.onDestroy tears down the activity.
        BillingApi.release(this);
        super.onDestroy();
    }
}
