// Stand-in for the InMobi ad SDK (an ad service that can't be had here): the members the app calls.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    public enum LogLevel { NONE, ERROR, DEBUG }

    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel logLevel) {
    }
}
