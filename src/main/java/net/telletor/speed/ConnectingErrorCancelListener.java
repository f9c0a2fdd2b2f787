package net.telletor.speed;

import android.content.DialogInterface;

final class ConnectingErrorCancelListener implements DialogInterface.OnClickListener
{
  private ConnectingErrorDialog menu;

  ConnectingErrorCancelListener(ConnectingErrorDialog val)
  {
    menu = val;
  }

  /**
   * Gives the request up and goes back to the menu.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    menu.owner.finish(1);
  }
}
