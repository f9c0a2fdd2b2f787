/*
 * Retry button of the connection error dialog: a click calls send() on the dialog's owner, so the
 * earlier request runs again.
 */
package net.telletor.speed;

import android.content.DialogInterface;

final class ConnectingErrorRetryListener implements DialogInterface.OnClickListener
{
  private ConnectingErrorDialog menu;

  ConnectingErrorRetryListener(ConnectingErrorDialog val)
  {
    menu = val;
  }

  /**
   * Sends the same request again.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    menu.owner.send();
  }
}
