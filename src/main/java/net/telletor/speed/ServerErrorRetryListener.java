/*
 * Retry button of the server error dialog: clicking it has the dialog's owner call send(),
 * repeating the request it still holds.
 */
package net.telletor.speed;

import android.content.DialogInterface;

final class ServerErrorRetryListener implements DialogInterface.OnClickListener
{
  private ServerErrorDialog menu;

  ServerErrorRetryListener(ServerErrorDialog val)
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
