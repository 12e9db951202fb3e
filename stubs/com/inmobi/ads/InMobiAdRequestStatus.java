// Stand-in for the InMobi ad SDK (an ad service that can't be had here): why no ad came.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    static InMobiAdRequestStatus noNetwork() {
        return new InMobiAdRequestStatus("No ad network here: the ad service is a stand-in");
    }
}
