// Stand-in for an ad service: Google Mobile Ads (plain stand-in, see standin.ads.StandInAds).
package com.google.ads.mediation.admob;

/** Names the AdMob network in AdRequest.Builder.addNetworkExtrasBundle. */
public final class AdMobAdapter {
}
