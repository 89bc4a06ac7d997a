/*
 * Receives the outcome of each banner load. A success schedules the activity's banner reloader on
 * the banner view to run after 60 seconds, and a failure only logs the exception message, so no
 * further reload is scheduled.
 */
package com.sysator.android;

import android.util.Log;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

final class BannerAdResponseListener
  implements SASAdView.AdResponseHandler
{
  final MainActivity activity;
  
  BannerAdResponseListener(MainActivity mainActivity) {activity = mainActivity;}
  
  public final void adLoadingCompleted(SASAdElement adElement) {activity.bannerView.postDelayed(activity.bannerReloader, 60000L);}
  
  public final void adLoadingFailed(Exception exception)
  {
    String errorMessage = exception.getMessage();
    Log.e("Navigator", "Banner loading failed: " + errorMessage);
  }
}
