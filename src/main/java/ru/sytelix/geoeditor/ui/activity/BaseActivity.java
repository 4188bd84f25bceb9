/*
 * Serves as the base for the app's activities. On creation it initialises the ads SDK and starts
 * loading an interstitial ad, and on resume it registers the crash reporter. A subclass calls
 * showInterstitial, which first checks whether the feedback dialog is due, using the install and
 * feedback times from Configuration. The ad is shown only if the dialog was not shown and an ad
 * has finished loading.
 */
package ru.sytelix.geoeditor.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.CrashManager;

import ru.sytelix.geoeditor.Configuration;
import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.ui.dialog.FeedbackDialogFragment;
import ru.sytelix.geoeditor.utils.ApplicationUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * In milliseconds, these are 3 days (259,200,000) and 1 day (86,400,000).
     */
    public static final long FEEDBACK_INSTALL_DELAY = TimeUnit.DAYS.toMillis(3);
    public static final long FEEDBACK_NEXT_ASK_DELAY = TimeUnit.DAYS.toMillis(1);

    @NonNull
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, ApplicationUtils.getAdMobAppId(this));
        setInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashManager.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setInterstitial(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ApplicationUtils.getInterstitialUnitId(this));
        mInterstitialAd.loadAd(getAdRequest());
        // Each time an ad is closed, a new one is requested, so a fresh ad starts loading for the
        // next showInterstitial call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(getAdRequest());
            }
        });
    }

    private AdRequest getAdRequest(){
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.admob_test_device_asus))
                .addTestDevice(getString(R.string.admob_test_device_samsung))
                .build();
    }

    public void showInterstitial(){
        if(!showFeedBackDialog() && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    private boolean showFeedBackDialog(){
        long currentTime = System.currentTimeMillis();
        long installTime = Configuration.get().getInstallTime();
        long feedBackTime = Configuration.get().getFeedbackTime();
        // A negative feedback time turns the dialog off. Otherwise the dialog is shown only when
        // more than 3 days have passed since install and more than 1 day since the saved feedback
        // time. With both values at their default of 0, any current clock time passes.
        if(feedBackTime < 0 ||
                currentTime <= (installTime + FEEDBACK_INSTALL_DELAY) ||
                currentTime <= (feedBackTime + FEEDBACK_NEXT_ASK_DELAY)){
            return false;
        }

        FeedbackDialogFragment.newInstance().show(getSupportFragmentManager(), FeedbackDialogFragment.TAG);
        return true;
    }
}
