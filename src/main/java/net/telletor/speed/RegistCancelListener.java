package net.telletor.speed;

import android.content.DialogInterface;

final class RegistCancelListener implements DialogInterface.OnClickListener
{
  private RegistScoreDialog menu;

  RegistCancelListener(RegistScoreDialog val)
  {
    menu = val;
  }

  /**
   * Asks whether to go back to the title instead.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    new BackToTitleDialog(menu.owner).run();
  }
}
