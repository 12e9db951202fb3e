/*
 * Returns true as soon as any one Build check matches. Every check is a case-sensitive prefix,
 * substring or equality test, and the brand rule needs brand and device both to start with
 * "generic".
 */
package com.DallaTor.Utils;

import android.os.Build;

/**
 * Tells an emulator from a device by its Build fields.
 */
public class EmulatorDetector {

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
