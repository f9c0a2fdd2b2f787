package net.telletor.speed;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener 
{
  private LevelSelectRunnable menu;

  CancelListener(LevelSelectRunnable val)
  {
    menu = val;
  }

  /**
   * Reverts level to the last saved value, dropping any slider change.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    dialog.cancel();
    menu.screen.level = GameView.saveData.level;
    menu.screen.busy = false;
  }
}
