package org.cocos2dx.javascript;

import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.asiaxokj.R;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Map;

/**
 * The activity that Android launches. It holds mainActive for the bridges and starts what nothing
 * else starts: the web ad, YlhAd and AppsFlyer, whose conversion data sets SystemApi.IsOrganic.
 */
public class AppActivity extends Cocos2dxActivity {
    public static Cocos2dxActivity mainActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActive = this;
        WebAd.getInstance().init(this);
        YlhAd.getInstance().init(this);
        AppsFlyerLib.getInstance().init(getString(R.string.AppsFlyer_devkey), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                SystemApi.IsOrganic = "Organic".equals(conversionData.get("af_status"));
            }

            @Override
            public void onConversionDataFail(String error) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attribution) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        }, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(getApplication());
    }

    /**
     * GoogleAd's forwards need its init, which SystemApi.init runs only when the config names it.
     */
    private static boolean googleAdStarted() {
        return SystemApi.awardTypes != null && SystemApi.awardTypes.contains("GoogleAd");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (googleAdStarted()) {
            GoogleAd.getInstance().onResume();
        }
    }

    @Override
    protected void onPause() {
        if (googleAdStarted()) {
            GoogleAd.getInstance().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (googleAdStarted()) {
            GoogleAd.getInstance().onDestroy();
        }
        super.onDestroy();
    }
}
