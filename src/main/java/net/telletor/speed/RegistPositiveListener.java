package net.telletor.speed;

import android.content.DialogInterface;

final class RegistPositiveListener implements DialogInterface.OnClickListener
{
  private RegistScoreDialog menu;

  RegistPositiveListener(RegistScoreDialog val)
  {
    menu = val;
  }

  /**
   * Registers the score under the name in the field.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    menu.owner.register();
  }
}
