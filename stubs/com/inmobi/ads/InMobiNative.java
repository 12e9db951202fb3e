// Stand-in for the InMobi ad SDK (an ad service that can't be had here): a native ad that never
// loads, since there is no ad network; load() reports onAdLoadFailed.
package com.inmobi.ads;

public class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    private final NativeAdListener listener;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onAdLoadFailed(this, InMobiAdRequestStatus.noNetwork());
    }

    public void pause() {
    }

    public void resume() {
    }

    public Object getAdContent() {
        return null;
    }
}
