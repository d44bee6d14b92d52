/*
 * Only onAdLoaded is declared here, while the SDK's AdListener also has failure, open and close
 * callbacks.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener (no ads service is reached here): told when an
 * InterstitialAd has loaded.
 */
public class AdListener {

	public void onAdLoaded() {
	}
}
