/*
 * Records rewarded revenue: it forwards the AdValue to the SDK bridge and stores it in the manager
 * for the next analytics event.
 */
package app.ads;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class RewardedPaidListener implements OnPaidEventListener {
    final RewardedLoadCallback callback;

    RewardedPaidListener(RewardedLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        AdLog.i("ADS-POINT", "设置广告的价值打点 视频");
        app.sdk.SdkBridge.trackAdRevenue(adValue, "reward");
        // Converts micros to currency units and to a per-thousand value; for example, 2500 micros
        // gives adValue 0.0025 and adCpm 2.5.
        this.callback.manager.adValue = adValue.getValueMicros() / 1000000.0;
        this.callback.manager.adCpm = adValue.getValueMicros() / 1000.0;
    }
}
