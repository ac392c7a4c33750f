/* Stand-in for Google Mobile Ads' listener (an ad service, not rebuilt here): never called. */
package com.google.android.gms.ads;

public abstract class AdListener {
}
