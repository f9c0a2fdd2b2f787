package net.telletor.speed;

import android.content.DialogInterface;

final class BackToTitleYesListener implements DialogInterface.OnClickListener
{
  private BackToTitleDialog menu;

  BackToTitleYesListener(BackToTitleDialog val)
  {
    menu = val;
  }

  /**
   * While a score waits to be registered, gives that up; else back to the menu.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    if (menu.owner.state == 1)
      menu.owner.finish(1);
    else
      menu.owner.screen.setScene(1);
  }
}
