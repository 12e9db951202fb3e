// Stand-in for Google Play services' ads (not to be had here): the app only declares a field of it.
package com.google.android.gms.ads;

public class AdView {
}
