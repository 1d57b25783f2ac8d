// Stand-in for Google Mobile Ads' AdMobAdapter (not served by any registry here): the app uses it
// only as the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
