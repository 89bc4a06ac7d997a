/*
 * Click listener for the first share option. It sets result code 0 with the given intent on
 * MappyShareBP and finishes it, returning the choice to whoever started it for a result.
 */
package com.sysator.android;

import android.content.Intent;
import android.view.View;

final class ShareFirstOptionListener
  implements View.OnClickListener
{
  final MappyShareBP shareActivity;
  final Intent resultIntent;
  
  ShareFirstOptionListener(MappyShareBP mappyShareBP, Intent intent)
  {
    shareActivity = mappyShareBP;
    resultIntent = intent;
  }
  
  public final void onClick(View view)
  {
    shareActivity.setResult(0, resultIntent);
    shareActivity.finish();
  }
}
