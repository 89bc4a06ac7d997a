/*
 * Click listener for the second share option. It sets result code 1 with the given intent on
 * MappyShareBP and finishes it, returning the choice to whoever started it for a result.
 */
package com.sysator.android;

import android.content.Intent;
import android.view.View;

final class ShareSecondOptionListener
  implements View.OnClickListener
{
  final MappyShareBP shareActivity;
  final Intent resultIntent;
  
  ShareSecondOptionListener(MappyShareBP mappyShareBP, Intent intent)
  {
    shareActivity = mappyShareBP;
    resultIntent = intent;
  }
  
  public final void onClick(View view)
  {
    shareActivity.setResult(1, resultIntent);
    shareActivity.finish();
  }
}
