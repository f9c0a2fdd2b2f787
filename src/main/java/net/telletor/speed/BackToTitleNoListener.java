package net.telletor.speed;

import android.content.DialogInterface;

final class BackToTitleNoListener implements DialogInterface.OnClickListener
{
  private BackToTitleDialog menu;

  BackToTitleNoListener(BackToTitleDialog val)
  {
    menu = val;
  }

  /**
   * While a score waits to be registered, asks for the name again; else play goes on.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    if (menu.owner.state == 1)
      new RegistScoreDialog(menu.owner).run();
    else
      menu.owner.screen.busy = false;
  }
}
