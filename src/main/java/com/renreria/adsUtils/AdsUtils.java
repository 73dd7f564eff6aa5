/*
 * Attaches AdMob ads on request. showAds creates a banner inside the given layout, sizes it for
 * the device, picks an ad unit by an integer flag and shows or hides the layout from load events.
 * showInterstitial loads an interstitial and shows it as soon as it arrives, unless its timer
 * thread has already set the shared cancel flag.
 */
package com.renreria.adsUtils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renreria.tinyscanfree.MyApplication;

/**
 * Each banner and interstitial belongs to its own call; the last request and the interstitial's
 * cancel flag are kept in static fields.
 */
public class AdsUtils {
	/**
	 * Shared by every banner. A later showAds call replaces it, and earlier banners reload with
	 * whichever request is current when their ad closes.
	 */
	private static AdRequest adRequest;
	/**
	 * Set false at the start of each showInterstitial call and true by that call's timer thread.
	 * Because it is static, a newer call also resets it for any interstitial still loading.
	 */
	private static boolean interstitialCanceled;
	public static void showAds(Context context, final RelativeLayout layout, MyApplication mapp, int flag) {
		final AdView adView = new AdView(context);
		// Amazon devices get a fixed size only for the listed models, LEADERBOARD when the app
		// reports a tablet and BANNER otherwise. Every other maker gets SMART_BANNER, whose width
		// follows the screen.
		if (android.os.Build.MANUFACTURER.equals("Amazon")) {
			if (android.os.Build.MODEL.equals("KFAPWI")
					|| android.os.Build.MODEL.equals("KFAPWA")
					|| android.os.Build.MODEL.equals("KFTHWA")
					|| android.os.Build.MODEL.equals("KFTHWI")
					|| android.os.Build.MODEL.equals("KFSOWI")
					|| android.os.Build.MODEL.equals("KFJWA")
					|| android.os.Build.MODEL.equals("KFJWI")
					|| android.os.Build.MODEL.equals("KFTT")) {
				if (mapp.isPad()) {
					adView.setAdSize(AdSize.LEADERBOARD);
				} else {
					adView.setAdSize(AdSize.BANNER);
				}
			}
		} else {
			adView.setAdSize(AdSize.SMART_BANNER);
		}
		// A flag outside 1 to 6 sets no unit id.
		if (flag == 1) {
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		} else if (flag == 2) {
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
		} else if (flag == 3) {
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
		} else if (flag == 4) {
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000004");
		}else if (flag == 5) {
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
		}else if (flag == 6) {
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000005");
		}
		layout.addView(adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Reloads with the shared static request so a fresh ad fills the banner after the
				// user comes back from the opened one.
				adView.loadAd(adRequest);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Hides the whole container so no empty band remains. A later successful load
				// makes it visible again through onAdLoaded.
				layout.setVisibility(View.GONE);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				// Hides the container once a click sends the user out of the app.
				layout.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

			}
		});
	}

	/**
	 * Loads an interstitial for the unit chosen by the flag and shows it as soon as it loads;
	 * waitTime is in milliseconds, after which a late ad is no longer shown; 0 waits as long as it
	 * takes.
	 */
	public static void showInterstitial(Context context, final int waitTime, int flag) {
		final InterstitialAd interstitial = new InterstitialAd(context);
		interstitialCanceled = false;
		if (flag==1) {
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000011");
		}
		else if (flag==2) {
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000012");
		}
		else if (flag==3) {
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000013");
		}
		else if (flag==4) {
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000014");
		}
		else if (flag==5) {
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000014");
		}
		else if (flag==6) {
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000014");
		}
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// When the wait has run out, the loaded ad is left unshown.
				if (interstitialCanceled) {
				} else {
					interstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// With waitTime 3000 the thread sleeps three seconds and then sets the cancel flag, so an
		// ad that loads after that is dropped. A negative wait also starts no thread.
		if (waitTime > 0) new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					// An interrupted sleep still falls through and sets the flag, only sooner than
					// waitTime.
					e.printStackTrace();
				}
				interstitialCanceled = true;
			}
		}).start();
		

	}
}
