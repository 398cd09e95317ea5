/*
 * Adds a standard-size AdMob banner, with the unit id from Globalvar, to a layout the caller
 * supplies, then requests an ad right away.
 */
package org.bellavex.igearspunch.Ad;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.bellavex.igearspunch.Globalvar;

public class Ad {

	/**
	 * Puts an AdMob banner for Globalvar.ADMOB_BANNER into container and loads it.
	 */
	public static void createAdmobBanner(Context context, LinearLayout container) {
		AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(Globalvar.ADMOB_BANNER);
		container.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
