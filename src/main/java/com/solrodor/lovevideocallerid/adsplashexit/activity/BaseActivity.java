/*
 * Wraps two interstitial ads and inline AdMob views for the screens that extend it. A screen uses
 * each interstitial in three calls, in this order: init builds it with its unit id from resources,
 * load requests it, and show displays it once it reports loaded. The show methods check for a null
 * field, but the load methods do not, so load must come after init.
 */
package com.solrodor.lovevideocallerid.adsplashexit.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solrodor.lovevideocallerid.R;

/**
 * The ad calls the screens share: a Facebook and an AdMob interstitial, each shown only once
 * loaded, and AdMob ads placed into a container. The ad SDKs here are stand-ins (stubs/).
 */
public class BaseActivity extends AppCompatActivity {
    private com.facebook.ads.InterstitialAd fbInterstitial;
    private InterstitialAd admobInterstitial;

    public void initFBInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_inter));
    }

    public void loadFBInterstitial() {
        fbInterstitial.loadAd();
    }

    public void showFBInterstitial() {
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) fbInterstitial.show();
    }

    public void initAdmobInterstitial() {
        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(getString(R.string.admob_inter));
    }

    public void loadAdmobInterstitial() {
        admobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Before init, or before loading has finished, this does nothing, so showing the ad needs a
     * later call.
     */
    public void showAdmobIntrestitial() {
        if (admobInterstitial != null && admobInterstitial.isLoaded()) admobInterstitial.show();
    }

    public void showAdmobAdvanceSmall(LinearLayout container) {
        showAdmobAd(container, AdSize.BANNER);
    }

    public void showAdmobAdvanceMedium(LinearLayout container) {
        showAdmobAd(container, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Both sizes use the same admob_native unit id. Each call adds a new AdView to the container,
     * so repeated calls stack views rather than replace one.
     */
    private void showAdmobAd(LinearLayout container, AdSize size) {
        AdView adView = new AdView(this);
        adView.setAdSize(size);
        adView.setAdUnitId(getString(R.string.admob_native));
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
