package net.telletor.speed;

import android.content.DialogInterface;

final class ServerErrorCancelListener implements DialogInterface.OnClickListener
{
  private ServerErrorDialog menu;

  ServerErrorCancelListener(ServerErrorDialog val)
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
