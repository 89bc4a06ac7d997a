package com.sysator.android;

/**
 * Reloads the banner only while its view exists and is visible (0 is View.VISIBLE). Otherwise the
 * reload chain simply ends.
 */
final class BannerAdReloader
  implements Runnable
{
  final MainActivity activity;
  
  BannerAdReloader(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void run()
  {
    if ((activity.bannerView != null) && (activity.bannerView.getVisibility() == 0))
    {
      // Drops any other pending reload so that only one timer chain runs.
      activity.bannerView.removeCallbacks(activity.bannerReloader);
      activity.bannerView.reset();
      activity.bannerView.loadAd(activity.bannerSiteId, activity.bannerPageId, activity.bannerFormatId, true, "", activity.bannerResponseHandler);
    }
  }
}
