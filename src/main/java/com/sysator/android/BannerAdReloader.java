package com.sysator.android;

import android.view.View;

/**
 * Reloads the banner only while its view exists and is visible. Otherwise the
 * reload chain simply ends.
 */
final class BannerAdReloader
  implements Runnable
{
  final MainActivity activity;
  
  BannerAdReloader(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void run()
  {
    if ((activity.bannerView != null) && (activity.bannerView.getVisibility() == View.VISIBLE))
    {
      // Drops any other pending reload so that only one timer chain runs.
      activity.bannerView.removeCallbacks(activity.bannerReloader);
      activity.bannerView.reset();
      activity.bannerView.loadAd(activity.bannerSiteId, activity.bannerPageId, activity.bannerFormatId, true, "", activity.bannerResponseHandler);
    }
  }
}
