/* Stand-in for Google Mobile Ads' listener (an ad service, not rebuilt here): told when a load fails. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
