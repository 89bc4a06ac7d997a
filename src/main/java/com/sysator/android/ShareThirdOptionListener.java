/*
 * Click listener for the third share option. It sets result code 2 with the given intent on
 * MappyShareBP and finishes it, returning the choice to whoever started it for a result.
 */
package com.sysator.android;

import android.content.Intent;
import android.view.View;

final class ShareThirdOptionListener
  implements View.OnClickListener
{
  final MappyShareBP shareActivity;
  final Intent resultIntent;
  
  ShareThirdOptionListener(MappyShareBP mappyShareBP, Intent intent)
  {
    shareActivity = mappyShareBP;
    resultIntent = intent;
  }
  
  public final void onClick(View view)
  {
    shareActivity.setResult(2, resultIntent);
    shareActivity.finish();
  }
}
